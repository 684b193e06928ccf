/*
 * A step whose operation and arguments are both set when it is built.
 */
package com.ralvalor.filetransfer.bean;

/**
 * function:1.0 接口操作步骤
 */
public class Step extends OpStep {

    public Step(String operate, Object args) {
        setOperate(operate);
        setArgs(args);
    }
}
