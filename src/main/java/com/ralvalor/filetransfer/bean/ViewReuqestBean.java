/*
 * Request to preview a file, pairing an optional password with a ViewFileInfo held in the
 * fileInfo3rd field. Both are plain properties with no checks.
 */
package com.ralvalor.filetransfer.bean;

/**
 * function:预览文件请求参数
 */
public class ViewReuqestBean {

    /**
     * 预览文件密码
     */
    private String password;

    /**
     * 文件信息
     */
    private ViewFileInfo fileInfo3rd;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public ViewFileInfo getFileInfo3rd() {
        return fileInfo3rd;
    }

    public void setFileInfo3rd(ViewFileInfo fileInfo3rd) {
        this.fileInfo3rd = fileInfo3rd;
    }
}
