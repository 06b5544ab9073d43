/*
 * A message meant for one user id, with a title and content. The util test fills it from JSON keys
 * of these exact names.
 */
package com.garredex.watercar.employee.vo;

/**
 * 透传消息
 */
public class PushMsg {

    private String userId;
    private String title;
    private String content;

    public String getUserId() {
        return userId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
