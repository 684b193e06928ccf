package com.ralvalor.filetransfer.enums;

public enum FileExtension {

    /**
     * DOC文档扩展名
     */
    DOCX("docx"),

    /**
     * DOC文档扩展名
     */
    DOC("doc"),

    /**
     * wps文档扩展名
     */
    WPS("wps"),

    /**
     * wps文档模板文件扩展名
     */
    WPT("wpt"),

    /**
     * Microsoft Word 模板
     */
    DOT("dot"),

    /**
     * Open XML 模板
     */
    DOTX("dotx"),

    /**
     * Open XML 宏文件
     */
    DOCM("docm"),

    /**
     * Open XML 模板宏文件
     */
    DOTM("dotm"),

    /**
     * xls文档扩展名
     */
    XLS("xls"),
    /**
     * xlsx文档扩展名
     */
    XLSX("xlsx"),
    /**
     * xlt文档扩展名
     */
    XLT("xlt"),

    /**
     * xltx文档扩展名
     */
    XLTX("xltx"),
    /**
     * 表格文档扩展名
     */
    ET("et"),
    /**
     * 表格模板文档扩展名
     */
    ETT("ett"),
    /**
     * CSV(逗号分隔）
     */
    CSV("csv"),

    /**
     * 二进制宏文件
     */
    XLSB("xlsb"),
    /**
     * 有宏文件扩展名
     */
    XLSM("xlsm"),
    /**
     * 有宏模板文件扩展名
     */
    XLTM("xltm"),

    /**
     * PPT幻灯片文件扩展名
     */
    PPT("ppt"),
    /**
     * MS PowerPoint 2007+ 演示文稿
     */
    PPTX("pptx"),

    /**
     * MS PowerPoint 2007+ 宏演示文稿文件扩展名
     */
    PPTM("pptm"),
    /**
     * MS PowerPoint 演示文稿模板
     */
    POT("pot"),
    /**
     * MS PowerPoint 2007+ 演示模板扩展
     */
    POTX("potx");


    /**
     * @param fileExtension 文件类型
     */
    FileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    /**
     * Stored lower-case and without a leading dot, the only form getByValue matches.
     */
    private String fileExtension;

    public String getFileExtension() {
        return fileExtension;
    }

    /**
     * Exact, case-sensitive match: "docx" finds DOCX, but "DOCX", ".docx", null or any unlisted
     * extension returns null, so callers must check for null.
     */
    public static FileExtension getByValue(String value) {
        // values() returns a fresh array on every call, so each lookup copies and scans all
        // constants.
        for (FileExtension fileExtension : FileExtension.values()) {
            if (fileExtension.getFileExtension().equals(value)) {
                return fileExtension;
            }
        }
        return null;
    }
}
