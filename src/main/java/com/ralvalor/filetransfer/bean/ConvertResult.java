/*
 * Holds the answer to a 2.0 submission: a numeric code, a message, and an address for later
 * queries.
 */
package com.ralvalor.filetransfer.bean;

/**
 * function:2.0 接口提交结果，code 为 200 时 data 为查询地址
 */
public class ConvertResult {

    /**
     * 状态码
     */
    private int code;

    /**
     * 返回信息
     */
    private String message;

    /**
     * 查询结果的地址
     */
    private String data;

    /**
     * An int, so an answer without a code reads 0, which is not the 200 the class treats as
     * accepted.
     */
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
