/*
 * Adds the converted content to a file's result; JobsTest expects it null for a file that failed.
 */
package com.ralvalor.filetransfer.bean;

/**
 * function:单个文件的批量转换结果
 */
public class OperateResult extends FileResult {

    /**
     * 转换后的文件内容，未完成时为空
     */
    private byte[] bytes;

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }
}
