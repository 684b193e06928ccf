/*
 * Describes a file to preview and how the preview behaves: its unique id, whether it is downloaded
 * from url with downloadheader or taken as a local file, its name and size, whether copying and
 * printing are allowed, and the watermark text, setting and type. Every field is plain mutable
 * state with Java defaults until set.
 */
package com.ralvalor.filetransfer.bean;

import java.util.Map;

/**
 * function:预览文件信息
 */
public class ViewFileInfo {

    /**
     * 文件唯一标识
     */
    private String uniqueId;

    /**
     * 获取文件的方式 download 或 localfile
     */
    private String getFileWay;

    /**
     * 文件地址
     */
    private String url;

    /**
     * 文件名
     */
    private String fname;

    /**
     * 文件大小
     */
    private int size;

    /**
     * 获取文件请求头
     */
    private Map<String, String> downloadheader;

    /**
     * 是否允许复制内容
     */
    private boolean enableCopy;

    /**
     * 是否允许打印
     */
    private boolean enablePrint;

    /**
     * 文字水印内容
     */
    private String watermark;

    /**
     * 水印参数
     */
    private WatermarkSetting watermarkSetting;

    /**
     * 水印类型
     */
    private int watermarkType;

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getGetFileWay() {
        return getFileWay;
    }

    public void setGetFileWay(String getFileWay) {
        this.getFileWay = getFileWay;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    /**
     * An int, so a size above Integer.MAX_VALUE, about 2 GB, cannot be held.
     */
    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    /**
     * Returns the stored map itself; a caller's later changes show in every read.
     */
    public Map<String, String> getDownloadheader() {
        return downloadheader;
    }

    public void setDownloadheader(Map<String, String> downloadheader) {
        this.downloadheader = downloadheader;
    }

    /**
     * A primitive boolean, so it reads false when never set.
     */
    public boolean isEnableCopy() {
        return enableCopy;
    }

    public void setEnableCopy(boolean enableCopy) {
        this.enableCopy = enableCopy;
    }

    /**
     * Also false when never set, like enableCopy.
     */
    public boolean isEnablePrint() {
        return enablePrint;
    }

    public void setEnablePrint(boolean enablePrint) {
        this.enablePrint = enablePrint;
    }

    public String getWatermark() {
        return watermark;
    }

    public void setWatermark(String watermark) {
        this.watermark = watermark;
    }

    /**
     * Null when unset; nothing here builds a default setting.
     */
    public WatermarkSetting getWatermarkSetting() {
        return watermarkSetting;
    }

    public void setWatermarkSetting(WatermarkSetting watermarkSetting) {
        this.watermarkSetting = watermarkSetting;
    }

    /**
     * An int, so an unset type reads 0, whereas WaterMarkBean keeps its type as a nullable
     * Integer.
     */
    public int getWatermarkType() {
        return watermarkType;
    }

    public void setWatermarkType(int watermarkType) {
        this.watermarkType = watermarkType;
    }
}
