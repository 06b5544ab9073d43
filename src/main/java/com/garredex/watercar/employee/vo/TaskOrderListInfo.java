/*
 * Wraps ReservationVo items in a field named list; the getter hands back that same list object.
 */
package com.garredex.watercar.employee.vo;

import java.util.List;

/**
 * 任务、订单列表
 */
public class TaskOrderListInfo {

    private List<ReservationVo> list;

    public List<ReservationVo> getList() {
        return list;
    }
}
