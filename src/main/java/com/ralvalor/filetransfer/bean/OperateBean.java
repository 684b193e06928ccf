/*
 * Base request parameters shared by the operation beans: the files to process, a priority and a
 * callback tag. Subclasses add their own fields, and addFileInfo lets callers build the file list
 * one entry at a time.
 */
package com.ralvalor.filetransfer.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * function:JUC 操作请求参数
 */
public class OperateBean {

    /**
     * 文件信息
     */
    private List<File> fileInfos;
    /**
     * 优先级
     */
    private Integer priority;

    /**
     * 回调标识，若填写，则完成操作后，可通过获取所有任务结果接口获取任务结果
     */
    private String cb;

    public List<File> getFileInfos() {
        return fileInfos;
    }

    public void setFileInfos(List<File> fileInfos) {
        this.fileInfos = fileInfos;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public String getCb() {
        return cb;
    }

    public void setCb(String cb) {
        this.cb = cb;
    }

    /**
     * Creates the list on first use, so a fresh bean can take files without setFileInfos;
     * otherwise it appends to whatever list was set.
     */
    public void addFileInfo(File file) {
        if (fileInfos == null) {
            fileInfos = new ArrayList<>();
        }
        fileInfos.add(file);
    }
}
