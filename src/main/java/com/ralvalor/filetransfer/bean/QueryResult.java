/*
 * Holds one query answer: a status code and the per-file results, which stay null unless set.
 */
package com.ralvalor.filetransfer.bean;

import java.util.List;

/**
 * function:2.0 接口查询结果，code 为 0 时处理完成
 */
public class QueryResult {

    /**
     * 状态码
     */
    private int code;

    /**
     * 各文件的处理结果
     */
    private List<FileResult> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<FileResult> getData() {
        return data;
    }

    public void setData(List<FileResult> data) {
        this.data = data;
    }
}
