/*
 * Collects what a watermark operation may need: its type, text, an image given by URL or uploaded
 * as bytes under an identifier, a setting, and a list of corner logos.
 */
package com.ralvalor.filetransfer.bean;

import java.util.List;

/**
 * function:水印设置
 */
public class WaterMarkBean {

    /**
     * 水印类型 0 右下角系统默认水印  1 图片水印 2 文字水印 3 图片斜铺 4 多个小图标  6,左上角默认，8文字斜铺 9 左上角对齐
     */
    private Integer watermarkType;

    /**
     * 文字水印内容
     */
    private String watermark;

    /**
     * 水印图片地址
     */
    private String imageUrl;

    /**
     * 上传的水印图片标识
     */
    private String imageFileId;

    /**
     * 上传的水印图片内容
     */
    private byte[] imageBytes;

    /**
     * 水印设置
     */
    private WatermarkSetting watermarkSetting;

    /**
     * 角标图片
     */
    private List<CornerImageLogo> cornerImageLogos;

    /**
     * Integer, so it can stay null when unset; JobsTest sets types 1, 2 and 3.
     */
    public Integer getWatermarkType() {
        return watermarkType;
    }

    public void setWatermarkType(Integer watermarkType) {
        this.watermarkType = watermarkType;
    }

    public String getWatermark() {
        return watermark;
    }

    public void setWatermark(String watermark) {
        this.watermark = watermark;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Pairs with imageBytes for an uploaded image; JobsTest sets both and expects the image listed
     * under this identifier with its byte length.
     */
    public String getImageFileId() {
        return imageFileId;
    }

    public void setImageFileId(String imageFileId) {
        this.imageFileId = imageFileId;
    }

    /**
     * Returns the stored array itself, with no copy.
     */
    public byte[] getImageBytes() {
        return imageBytes;
    }

    public void setImageBytes(byte[] imageBytes) {
        this.imageBytes = imageBytes;
    }

    public WatermarkSetting getWatermarkSetting() {
        return watermarkSetting;
    }

    public void setWatermarkSetting(WatermarkSetting watermarkSetting) {
        this.watermarkSetting = watermarkSetting;
    }

    /**
     * The list is kept as given; JobsTest expects the main image listed first, then each logo
     * under its url with its length.
     */
    public List<CornerImageLogo> getCornerImageLogos() {
        return cornerImageLogos;
    }

    public void setCornerImageLogos(List<CornerImageLogo> cornerImageLogos) {
        this.cornerImageLogos = cornerImageLogos;
    }
}
