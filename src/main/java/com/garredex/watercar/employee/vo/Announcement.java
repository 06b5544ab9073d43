/*
 * A company notice with its text and creation time, both strings, readable only through getters.
 */
package com.garredex.watercar.employee.vo;

/**
 * 公司通知
 */
public class Announcement {

    private String noticeContent;
    private String creatTime;

    public String getNoticeContent() {
        return noticeContent;
    }

    public String getCreatTime() {
        return creatTime;
    }
}
