/*
 * Describes one corner logo of a watermark, either fetched from an address or carried as bytes
 * under an upload identifier.
 */
package com.ralvalor.filetransfer.bean;

/**
 * function:角标图片
 */
public class CornerImageLogo {

    /**
     * 源类型 2 远程 3 字节流
     */
    private int sourceType;

    /**
     * 图片地址，字节流时为上传标识
     */
    private String url;

    /**
     * 图片内容
     */
    private byte[] imgBytes;

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns the stored array itself, with no copy.
     */
    public byte[] getImgBytes() {
        return imgBytes;
    }

    public void setImgBytes(byte[] imgBytes) {
        this.imgBytes = imgBytes;
    }
}
