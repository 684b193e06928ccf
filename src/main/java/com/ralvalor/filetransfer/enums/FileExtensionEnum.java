/*
 * Maps extension strings to constants. A constant is found either from a bare extension or from
 * the text after a file name's last dot. Both lookups compare case-sensitively and return null
 * when nothing matches.
 */
package com.ralvalor.filetransfer.enums;

public enum  FileExtensionEnum {
    DOCX("docx"),
    DOC("doc"),
    WPS("wps"),
    WPT("wpt"),
    DOT("dot"),
    DOTX("dotx"),
    DOCM("docm"),
    DOTM("dotm"),
    XLS("xls"),
    XLSX("xlsx"),
    XLT("xlt"),
    XLTX("xltx"),
    ET("et"),
    ETT("ett"),
    CSV("csv"),
    XLSB("xlsb"),
    XLSM("xlsm"),
    XLTM("xltm"),
    PPT("ppt"),
    PPTX("pptx"),
    PPTM("pptm"),
    POT("pot"),
    HTML("html"),
    POTX("potx"),
    XML("xml"),
    PDF("pdf"),
    HTM("htm");
    private String fileExtension;

    public String getFileExtension() {
        return fileExtension;
    }


    /**
     * Exact match, so a null value returns null.
     */
    public static FileExtensionEnum getByValue(String value) {
        for (FileExtensionEnum fileExtensionEnum : values()) {
            if (fileExtensionEnum.getFileExtension().equals(value)) {
                return fileExtensionEnum;
            }
        }
        return null;
    }

    /**
     * A null fileName throws NullPointerException. With no dot, lastIndexOf gives -1, so the whole
     * name is compared. For example, "Report.DOCX" yields "DOCX", which matches no constant and
     * returns null.
     */
    public static FileExtensionEnum getByFileName(String fileName) {
        String ext = fileName.substring(fileName.lastIndexOf(".") + 1);
        for (FileExtensionEnum fileExtensionEnum : values()) {
            if (fileExtensionEnum.getFileExtension().equals(ext)) {
                return fileExtensionEnum;
            }
        }
        return null;
    }

    FileExtensionEnum(String value) {
        this.fileExtension = value;
    }
}
