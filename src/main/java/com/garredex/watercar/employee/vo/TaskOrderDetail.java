/*
 * Wraps one ReservationVo in a field named details, which is null if it was never set.
 */
package com.garredex.watercar.employee.vo;

/**
 * 任务、订单详情
 */
public class TaskOrderDetail {

    private ReservationVo details;

    public ReservationVo getDetails() {
        return details;
    }
}
