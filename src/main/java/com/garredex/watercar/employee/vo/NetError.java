/*
 * Holds one error message string, exposed through a getter only.
 */
package com.garredex.watercar.employee.vo;

/**
 * 服务端返回的错误
 */
public class NetError {

    private String msg;

    public String getMsg() {
        return msg;
    }
}
