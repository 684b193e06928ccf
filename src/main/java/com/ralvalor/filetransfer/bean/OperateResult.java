package com.ralvalor.filetransfer.bean;

/**
 * function:单个文件的批量转换结果
 */
public class OperateResult {

    /**
     * 文件在请求中标识
     */
    private String fileID;

    /**
     * 处理状态
     */
    private String status;

    /**
     * 转换后文件的下载地址
     */
    private String downloadUrl;

    /**
     * 错误码
     */
    private Integer errorCode;

    /**
     * 错误描述
     */
    private String desc;

    /**
     * 转换后的文件内容，未完成时为空
     */
    private byte[] bytes;

    public String getFileID() {
        return fileID;
    }

    public void setFileID(String fileID) {
        this.fileID = fileID;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }
}
