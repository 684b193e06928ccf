/*
 * Lists document states, each mapped to a status string beginning with Status; OperateError stands
 * for a failed operation, distinct from the general ERROR state.
 */
package com.ralvalor.filetransfer.enums;

public enum OperateStatus {
    /**
     * 当前文档状态
     */
    ERROR("StatusErrored"),
    INIT("StatusInit"),
    INPUTTING("StatusInputting"),
    OPENING("StatusOpening"),
    PROCESSING("StatusProcessing"),
    COMPLETED("StatusCompleted"),

    /**
     * 操作失败
     */
    OperateError("StatusOperateError");

    private String status;

    OperateStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
