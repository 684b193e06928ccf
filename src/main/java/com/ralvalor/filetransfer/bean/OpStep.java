/*
 * Names one operation and its arguments as one step of a multi-operation request; args is untyped
 * and passed along as given.
 */
package com.ralvalor.filetransfer.bean;

/**
 * function:多项操作中的一个步骤
 */
public class OpStep {

    /**
     * 操作名称
     */
    private String operate;

    /**
     * 操作参数
     */
    private Object args;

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
