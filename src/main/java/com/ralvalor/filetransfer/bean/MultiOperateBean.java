/*
 * Adds an ordered list of OpStep entries to the file list, priority and callback tag inherited
 * from OperateBean.
 */
package com.ralvalor.filetransfer.bean;

import java.util.List;

/**
 * function: 多操作请求参数
 */
public class MultiOperateBean extends OperateBean {
    private List<OpStep> opSteps;

    public List<OpStep> getOpSteps() {
        return opSteps;
    }

    public void setOpSteps(List<OpStep> opSteps) {
        this.opSteps = opSteps;
    }


}
