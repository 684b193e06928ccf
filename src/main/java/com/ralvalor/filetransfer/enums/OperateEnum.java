/*
 * Pairs each document operation constant with the fixed string returned by getOperate.
 * ADD_WATER_MASK maps to "watermark", and no reverse lookup from string to constant exists.
 */
package com.ralvalor.filetransfer.enums;

public enum OperateEnum {
    DELETECOMMENTS("deleteComments"),
    ACCEPTREVISIONS("acceptRevisions"),
    CONVERTTOPDF("convertToPDF"),
    CONVERTTOTXT("convertToTXT"),
    TRACKREVISIONS("trackRevisions"),
    CLEAN("clean"),
    MERGEPDF("mergePdf"),
    EXPORT("export"),
    SAVE("save"),
    CONVERTTOPNG("convertToPNG"),
    ADD_WATER_MASK("watermark");


    private String operate;

    OperateEnum(String operate) {
        this.operate = operate;
    }
    public  String getOperate(){
        return this.operate;
    }

}
