/*
 * Pairs a response string with a NetError. Neither field has a setter, so both are filled only by
 * reflection or stay null.
 */
package com.garredex.watercar.employee.vo;

/**
 * 服务端的提交结果：response 为 success，或 error 带原因
 */
public class NegotiateGoBackInfo {

    private String response;
    private NetError error;

    public String getResponse() {
        return response;
    }

    public NetError getError() {
        return error;
    }
}
