/*
 * Holds one preview answer: a status code, the preview path, a message, and a wait in
 * milliseconds.
 */
package com.ralvalor.filetransfer.bean;

/**
 * function:预览结果，code 为 0 时 path 为预览地址，为 1 时任务正在执行
 */
public class ViewResult {

    /**
     * 状态码
     */
    private int code;

    /**
     * 预览地址
     */
    private String path;

    /**
     * 返回信息
     */
    private String msg;

    /**
     * 等待时间（毫秒）
     */
    private long wait;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * The polling test in ErrorPathsTest expects this wait honoured between requests: with 400 ms,
     * at most 4 requests fit in about 1.6 seconds.
     */
    public long getWait() {
        return wait;
    }

    public void setWait(long wait) {
        this.wait = wait;
    }
}
