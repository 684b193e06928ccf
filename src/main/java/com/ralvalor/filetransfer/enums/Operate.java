/*
 * Lists document operations, each constant holding a camel-case operation name that the
 * constructor stores once and getOperate returns.
 */
package com.ralvalor.filetransfer.enums;

public enum Operate {


    /**
     * 对文档的操作
     */
    DELETECOMMENTS("deleteComments"),
    ACCEPTREVISIONS("acceptRevisions"),
    CONVERTTOPDF("convertToPDF"),
    CONVERTTOTXT("convertToTXT"),
    TRACKREVISIONS("trackRevisions"),
    CLEAN("clean"),
    MERGEPDF("mergePdf"),
    EXPORT("export"),
    SAVE("save");

    Operate(String operate) {
        this.operate = operate;
    }

    private String operate;

    public String getOperate() {
        return operate;
    }

}
