/*
 * Request for a single conversion task. It inherits the file list, priority and callback of
 * OperateBean and adds an int conversion type plus optional ConvertArgs, which carry the
 * long-image flag.
 */
package com.ralvalor.filetransfer.bean;

/**
 * function: 单任务页面（转换）请求数据参数
 */
public class SingleOperateBean extends OperateBean {
    /**
     * 转换文件类型， mp4保留
     */
   private int convertType;

    /**
     * 转换参数 @see ConvertArgs
     */
   private ConvertArgs convertArgs;

    public int getConvertType() {
        return convertType;
    }

    public void setConvertType(int convertType) {
        this.convertType = convertType;
    }

    public ConvertArgs getConvertArgs() {
        return convertArgs;
    }

    public void setConvertArgs(ConvertArgs convertArgs) {
        this.convertArgs = convertArgs;
    }
}
