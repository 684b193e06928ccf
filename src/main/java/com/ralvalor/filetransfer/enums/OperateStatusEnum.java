/*
 * Pairs each status constant with a string read back through getStatus. OperateError maps to
 * "StatusOperateError", which differs from ERROR's "StatusErrored".
 */
package com.ralvalor.filetransfer.enums;

public enum OperateStatusEnum {
    ERROR("StatusErrored"),
    INIT("StatusInit"),
    INPUTTING("StatusInputting"),
    OPENING("StatusOpening"),
    PROCESSING("StatusProcessing"),
    COMPLETED("StatusCompleted"),
    OperateError("StatusOperateError");
    private String status;

    OperateStatusEnum( String status) {
        this.status = status;
    }

    public String getStatus() {
        return this.status;
    }
}
