/*
 * Extends OperateBean so that a watermark job carries the usual files, priority and callback, plus
 * what to draw: a type number, text, an image watermark, layout settings and a list of corner
 * logos. The class only stores these values and sets no defaults, so every field is null until
 * set.
 */
package com.ralvalor.filetransfer.bean;

import java.util.List;

/**
 * function:JUC 数字水印参数
 */
public class Watermark extends OperateBean {
    /**
     * 水印类型 0 右下角系统默认水印  1 图片水印 2 文字水印 3 图片斜铺 4 多个小图标  6,左上角默认，8文字斜铺 9 左上角对齐
     */
    private Integer watermarkType;

    /**
     * 文字水印内容
     */
    private String watermark;

    /**
     * 图片水印
     */
    private ImageWater imageWater;

    /**
     * 水印设置
     */
    private WatermarkSetting watermarkSetting;

    /**
     * 左上角水印图片
     */
    private List<CornerImageLogo> cornerImageLogo;

    /**
     * Unlike in ViewFileBean, watermarkType here has no default and the getter returns the Integer
     * itself, so it can be null.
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

    public ImageWater getImageWater() {
        return imageWater;
    }

    public void setImageWater(ImageWater imageWater) {
        this.imageWater = imageWater;
    }

    public WatermarkSetting getWatermarkSetting() {
        return watermarkSetting;
    }

    public void setWatermarkSetting(WatermarkSetting watermarkSetting) {
        this.watermarkSetting = watermarkSetting;
    }

    public List<CornerImageLogo> getCornerImageLogo() {
        return cornerImageLogo;
    }

    public void setCornerImageLogo(List<CornerImageLogo> cornerImageLogo) {
        this.cornerImageLogo = cornerImageLogo;
    }
}
