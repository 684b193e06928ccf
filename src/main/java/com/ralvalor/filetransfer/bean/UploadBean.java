/*
 * Wraps the Location of a file as the body for creating a session; location is null until set.
 */
package com.ralvalor.filetransfer.bean;

/**
 * function:1.0 接口创建session请求参数
 */
public class UploadBean {

    /**
     * 文件地址信息
     */
    private Location location;

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }
}
