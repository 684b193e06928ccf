/*
 * Carries the settings of an image watermark: where the image is, an int source type and whether
 * it is drawn in grayscale. Watermark holds one in its imageWater field.
 */
package com.ralvalor.filetransfer.bean;

public class ImageWater {

    /**
     * 水印图评地址
     */
    private String imageUrl;

    /**
     * 水印图片类型
     */
    private int sourceType;

    /**
     * 是否灰度
     */
    private boolean grayScale;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public boolean isGrayScale() {
        return grayScale;
    }

    public void setGrayScale(boolean grayScale) {
        this.grayScale = grayScale;
    }
}
