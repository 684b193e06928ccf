/*
 * Describes a file to preview along with its viewing options: identity, password, source (bytes,
 * or a URL with download headers), copy and print permissions, watermark and comment display.
 * create or the four-argument constructor sets id, name, size and the local flag. The fluent
 * methods that follow each call the matching setter and return this, so options can be chained.
 * Copy, print and comments default to true and the watermark type to 0, whichever constructor is
 * used.
 */
package com.ralvalor.filetransfer.bean;

import java.util.Map;

/**
 * function:预览文件信息
 */
public class ViewFileBean {
    private String fileId;
    private String fileName;
    /**
     * Password for opening the file; it stays null unless set through filePwd or setFilePwd.
     */
    private String filePwd;

    /**
     * 是否是通过http上传的文件
     */
    private boolean isLocalFile;

    /**
     * 文件字节流
     */
    private byte[] bytes;

    /**
     * 文件地址，isLocalFile = true 时生效
     */
    private String fileUrl;

    /**
     * Takes fileSize before isLocalFile, while the constructor takes them the other way round; the
     * values are passed on in the constructor's order.
     */
    public static ViewFileBean create(String fileId, String fileName, int fileSize, boolean isLocalFile) {
        return new ViewFileBean(fileId, fileName, isLocalFile, fileSize);
    }

    public ViewFileBean(String fileId, String fileName, boolean isLocalFile, int fileSize) {
        this.fileId = fileId;
        this.fileName = fileName;
        this.isLocalFile = isLocalFile;
        this.fileSize = fileSize;
    }

    /**
     * Leaves every field at its declared default, for example watermarkType 0 and the three true
     * flags.
     */
    public ViewFileBean() {

    }

    /**
     * From here on, each fluent method only delegates to its setter and returns the same instance,
     * so when an option is set twice the last call wins.
     */
    public ViewFileBean enableCopy(boolean enableCopy) {
        this.setEnableCopy(enableCopy);
        return this;
    }

    public ViewFileBean enablePrint(boolean enablePrint) {
        this.setEnablePrint(enablePrint);
        return this;
    }

    public ViewFileBean filePwd(String filePwd) {
        this.setFilePwd(filePwd);
        return this;
    }

    public ViewFileBean bytes(byte[] bytes) {
        this.setBytes(bytes);
        return this;
    }

    public ViewFileBean fileUrl(String fileUrl) {
        this.setFileUrl(fileUrl);
        return this;
    }

    public ViewFileBean watermarkType(int watermarkType) {
        this.setWatermarkType(watermarkType);
        return this;
    }

    public ViewFileBean watermark(String watermark) {
        this.setWatermark(watermark);
        return this;
    }

    public ViewFileBean watermarkSetting(WatermarkSetting watermarkSetting) {
        this.setWatermarkSetting(watermarkSetting);
        return this;
    }

    public ViewFileBean fileDownloadHeader(Map<String, String> fileDownloadHeader) {
        this.setFileDownloadHeader(fileDownloadHeader);
        return this;
    }

    public ViewFileBean showComments(boolean showComments) {
        this.setShowComments(showComments);
        return this;
    }

    /**
     * 是否允许复制内容， dwb特有
     */
    private boolean enableCopy = true;

    /**
     * 是否允许打印， dwb特有
     */
    private boolean enablePrint = true;

    /**
     * 水印类型 0 右下角系统默认水印  1 图片水印 2 文字水印 3 图片斜铺 4 多个小图标  6,左上角默认，测试用 ，8文字斜铺 9 左上角对齐
     */
    private Integer watermarkType = 0;

    /**
     * 文字水印内容
     */
    private String watermark;

    /**
     * 水印参数
     */
    private WatermarkSetting watermarkSetting;

    /**
     * 文件大小
     */
    private int fileSize;

    /**
     * 获取文件请求参数
     */
    private Map<String, String> fileDownloadHeader;

    /**
     * 是否展示批注
     */
    private boolean showComments = true;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePwd() {
        return filePwd;
    }

    public void setFilePwd(String filePwd) {
        this.filePwd = filePwd;
    }

    public boolean isLocalFile() {
        return isLocalFile;
    }

    /**
     * The setter is named setLocalFile rather than setIsLocalFile, so JavaBeans tools see this
     * property as localFile.
     */
    public void setLocalFile(boolean localFile) {
        isLocalFile = localFile;
    }

    /**
     * Returns the stored array itself, and setBytes stores the reference it is given, so changes
     * made by the caller show in this bean.
     */
    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public boolean isEnableCopy() {
        return enableCopy;
    }

    public void setEnableCopy(boolean enableCopy) {
        this.enableCopy = enableCopy;
    }

    public boolean isEnablePrint() {
        return enablePrint;
    }

    public void setEnablePrint(boolean enablePrint) {
        this.enablePrint = enablePrint;
    }

    /**
     * Unboxes the Integer field. It starts at 0 and the only setters take an int, so it cannot be
     * null here.
     */
    public int getWatermarkType() {
        return watermarkType;
    }

    public void setWatermarkType(int watermarkType) {
        this.watermarkType = watermarkType;
    }

    public String getWatermark() {
        return watermark;
    }

    public void setWatermark(String watermark) {
        this.watermark = watermark;
    }

    /**
     * Null unless set; no default is applied here, though WatermarkSetting.getDefaultSetting can
     * supply one.
     */
    public WatermarkSetting getWatermarkSetting() {
        return watermarkSetting;
    }

    public void setWatermarkSetting(WatermarkSetting watermarkSetting) {
        this.watermarkSetting = watermarkSetting;
    }

    /**
     * The size is an int, so it cannot exceed Integer.MAX_VALUE.
     */
    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * Returns the map that was set, or null if none was set; no default headers are created.
     */
    public Map<String, String> getFileDownloadHeader() {
        return fileDownloadHeader;
    }

    public void setFileDownloadHeader(Map<String, String> fileDownloadHeader) {
        this.fileDownloadHeader = fileDownloadHeader;
    }

    public boolean isShowComments() {
        return showComments;
    }

    public void setShowComments(boolean showComments) {
        this.showComments = showComments;
    }
}
