package com.ralvalor.filetransfer.bean;

/**
 * function:1.0 接口操作步骤
 */
public class Step {

    /**
     * 操作名称
     */
    private String operate;

    /**
     * 操作参数
     */
    private Object args;

    public Step(String operate, Object args) {
        this.operate = operate;
        this.args = args;
    }

    public String getOperate() {
        return operate;
    }

    public void setOperate(String operate) {
        this.operate = operate;
    }

    public Object getArgs() {
        return args;
    }

    public void setArgs(Object args) {
        this.args = args;
    }
}
