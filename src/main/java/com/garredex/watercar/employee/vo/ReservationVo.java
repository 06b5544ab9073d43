/*
 * One reservation used for both a task and an order. It carries identity (id, order number),
 * timing (reservation time, expected completion), the car (model, car number, color, photo, photos
 * before and after washing), the address, note, phone and status fields. Every field is a String,
 * including times and state, so any parsing or comparison happens in callers. The same type is the
 * element of TaskOrderListInfo's list and the single value inside TaskOrderDetail.
 */
package com.garredex.watercar.employee.vo;

/**
 * 预约单（任务、订单）
 */
public class ReservationVo {

    private String id;
    private String orderNo;
    private String reservationTime;
    private String model;
    private String carNumber;
    private String color;
    private String waterAddress;
    private String note;
    /**
     * simpleWater, disturb, state and waterEnd are kept as raw strings; this class fixes none of
     * their allowed values.
     */
    private String simpleWater;
    private String disturb;
    private String state;
    private String waterEnd;
    private String phone;
    private String carPhoto;
    private String beforeWashCarPhoto;
    private String afterWashCarPhoto;
    private String expectedCompletionTime;

    public String getId() {
        return id;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getReservationTime() {
        return reservationTime;
    }

    public String getModel() {
        return model;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public String getColor() {
        return color;
    }

    public String getWaterAddress() {
        return waterAddress;
    }

    public String getNote() {
        return note;
    }

    public String getSimpleWater() {
        return simpleWater;
    }

    public String getDisturb() {
        return disturb;
    }

    public String getState() {
        return state;
    }

    public String getWaterEnd() {
        return waterEnd;
    }

    public String getPhone() {
        return phone;
    }

    public String getCarPhoto() {
        return carPhoto;
    }

    public String getBeforeWashCarPhoto() {
        return beforeWashCarPhoto;
    }

    public String getAfterWashCarPhoto() {
        return afterWashCarPhoto;
    }

    public String getExpectedCompletionTime() {
        return expectedCompletionTime;
    }
}
