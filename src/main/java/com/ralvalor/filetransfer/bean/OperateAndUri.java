/*
 * Bundles one operation request with its callback address. operateBean may hold any OperateBean
 * subclass, such as SingleOperateBean, MultiOperateBean or Watermark.
 */
package com.ralvalor.filetransfer.bean;

/**
 * function:发送至OCU的数据
 */
public class OperateAndUri {
    /**
     * 操作内容
     */
    private OperateBean operateBean;

    /**
     * 回调地址
     */
    private String uri;

    public OperateBean getOperateBean() {
        return operateBean;
    }

    public void setOperateBean(OperateBean operateBean) {
        this.operateBean = operateBean;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
