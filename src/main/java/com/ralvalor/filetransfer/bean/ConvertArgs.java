/*
 * Holds one conversion option, an int flag where 0 selects normal conversion and 1 selects
 * long-image conversion.
 */
package com.ralvalor.filetransfer.bean;

/**
 * function:JUC 转换
 */
public class ConvertArgs {
    /**
     * 长图转换，0 普通转换，1长图转换
     */
    private int isLongImg;

    public int getIsLongImg() {
        return isLongImg;
    }

    public void setIsLongImg(int isLongImg) {
        this.isLongImg = isLongImg;
    }
}
