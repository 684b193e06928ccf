/*
 * Describes one input file of a 2.0 request: its identifier within the request, extension, source
 * kind, location, per-file arguments, name, password, size and version. FileBean extends it with
 * uploaded content.
 */
package com.ralvalor.filetransfer.bean;

/**
 * function:2.0 接口请求中的文件信息
 */
public class File {

    /**
     * 文件在请求中标识
     */
    private String fileID;

    /**
     * 文件扩展名
     */
    private String ext;

    /**
     * 源类型 2 远程 3 字节流
     */
    private int sourceType;

    /**
     * 文件地址
     */
    private String location;

    /**
     * 文件参数
     */
    private Object args;

    /**
     * 文件名
     */
    private String name;

    /**
     * 文件密码
     */
    private String password;

    /**
     * 文件大小
     */
    private Long size;

    /**
     * 文件版本
     */
    private String version;

    /**
     * Per-file results carry the same fileID, which is how JobsTest matches a failed result back
     * to its input.
     */
    public String getFileID() {
        return fileID;
    }

    public void setFileID(String fileID) {
        this.fileID = fileID;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    /**
     * An int, so an unset value reads 0, matching neither of the documented kinds 2 and 3.
     */
    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * Typed as Object, so any value is accepted and nothing here checks its shape.
     */
    public Object getArgs() {
        return args;
    }

    public void setArgs(Object args) {
        this.args = args;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Boxed, so an absent size stays null, unlike sourceType which falls back to 0.
     */
    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
