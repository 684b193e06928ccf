/*
 * Holds the service's result for one file of a request: its identifier, status, download address
 * and, on failure, an error code and description.
 */
package com.ralvalor.filetransfer.bean;

/**
 * function:2.0 接口单个文件的处理结果
 */
public class FileResult {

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

    /**
     * Integer rather than int, so a successful result without an error code reads null; JobsTest
     * expects 404 with status StatusErrored for a missing remote file.
     */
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
}
