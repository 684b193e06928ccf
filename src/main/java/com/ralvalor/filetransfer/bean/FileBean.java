/*
 * Adds uploaded content to a File entry; bytes is stored and returned as the same array given.
 */
package com.ralvalor.filetransfer.bean;

/**
 * function:批量转换的文件信息，sourceType 为 3 时文件内容随请求上传
 */
public class FileBean extends File {

    /**
     * 文件内容，sourceType 为 3 时生效
     */
    private byte[] bytes;

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }
}
