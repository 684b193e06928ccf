/*
 * A Callable that converts a list of files in one task. call checks that typeEnum is set and
 * address is not blank, asks FileTransferFactory for the engine for typeEnum, and hands every
 * stored field to that engine's multiFileTransfer, returning its result list. call reads the
 * fields when it runs, so setter changes made before then take effect. fileBeans, waterMarkBean,
 * appId, appSecret and operateEnums reach the engine without checks here.
 */
package com.ralvalor.filetransfer.core.task;

import com.ralvalor.filetransfer.bean.FileBean;
import com.ralvalor.filetransfer.bean.OperateResult;
import com.ralvalor.filetransfer.bean.WaterMarkBean;
import com.ralvalor.filetransfer.core.FileTransferFactory;
import com.ralvalor.filetransfer.core.TransferInterface;
import com.ralvalor.filetransfer.enums.OperateEnum;
import com.ralvalor.filetransfer.enums.TypeEnum;
import com.ralvalor.filetransfer.exception.FileTransferException;

import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;

/**
 * 文件转换任务
 *
 */
public class MultiTransferFileTask implements Callable<List<OperateResult>> {

    /**
     * 读取文件bean列表
     */
    private List<FileBean> fileBeans;

    /**
     * 水印对象
     */
    private WaterMarkBean waterMarkBean;

    /**
     * 转换服务地址
     */
    private String address;

    /**
     * 转换类型
     */
    private TypeEnum typeEnum;


    /**
     * 操作项，如增加水印等
     */
    private OperateEnum[] operateEnums;

    /**
     * APPID
     */
    private String appId;

    /**
     * APP_SECRET
     */
    private String appSecret;

    /**
     * operateEnums is the last parameter and is varargs; when called with no operations it is an
     * empty array, not null. The list and array are stored as given, so later changes by the
     * caller show through.
     */
    public MultiTransferFileTask(List<FileBean> fileBeans, WaterMarkBean waterMarkBean, String address, TypeEnum typeEnum, String appId, String appSecret, OperateEnum... operateEnums) {
        this.fileBeans = fileBeans;
        this.waterMarkBean = waterMarkBean;
        this.address = address;
        this.typeEnum = typeEnum;
        this.operateEnums = operateEnums;
        this.appId = appId;
        this.appSecret = appSecret;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public TypeEnum getTypeEnum() {
        return typeEnum;
    }

    public void setTypeEnum(TypeEnum typeEnum) {
        this.typeEnum = typeEnum;
    }

    public OperateEnum[] getOperateEnums() {
        return operateEnums;
    }

    public void setOperateEnums(OperateEnum[] operateEnums) {
        this.operateEnums = operateEnums;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public List<FileBean> getFileBeans() {
        return fileBeans;
    }

    public void setFileBeans(List<FileBean> fileBeans) {
        this.fileBeans = fileBeans;
    }

    public WaterMarkBean getWaterMarkBean() {
        return waterMarkBean;
    }

    public void setWaterMarkBean(WaterMarkBean waterMarkBean) {
        this.waterMarkBean = waterMarkBean;
    }

    /**
     * The type is checked before the address, so when both are missing the type message is the one
     * thrown.
     */
    @Override
    public List<OperateResult> call() {
        if (typeEnum == null) {
            throw new FileTransferException("Type\u7c7b\u578b\u4e3a\u7a7a");
        }
        if (StringUtils.isBlank(address)) {
            throw new FileTransferException("\u6587\u4ef6\u8f6c\u6362\u670d\u52a1\u5730\u5740\u4e3a\u7a7a");
        }
        // The engine is looked up on every call, so a task whose typeEnum was changed through its
        // setter uses the new engine.
        TransferInterface transferEngine = FileTransferFactory.getTransferEngine(typeEnum);
        return transferEngine.multiFileTransfer(fileBeans, waterMarkBean, address, appId, appSecret, operateEnums);
    }
}
