/*
 * A Callable that converts one file named by its URL. call checks, in this order, that typeEnum is
 * set and that address and fileAddress are not blank. It then passes fileAddress and the other
 * fields to the String fileTransfer overload of the engine that FileTransferFactory returns for
 * typeEnum. The result bytes are returned as given; fileId, fileExtensionEnum, appId, appSecret
 * and operateEnums are passed on unchecked.
 */
package com.ralvalor.filetransfer.core.task;

import com.ralvalor.filetransfer.core.FileTransferFactory;
import com.ralvalor.filetransfer.core.TransferInterface;
import com.ralvalor.filetransfer.enums.FileExtensionEnum;
import com.ralvalor.filetransfer.enums.OperateEnum;
import com.ralvalor.filetransfer.enums.TypeEnum;
import com.ralvalor.filetransfer.exception.FileTransferException;

import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;

/**
 * 文件转换任务
 *
 */
public class TransferFileByJsonTask implements Callable<byte[]> {

    /**
     * 文件类型
     */
    private FileExtensionEnum fileExtensionEnum;

    /**
     * 文件地址，需要转换的文件的url地址
     */
    private String fileAddress;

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
     * 可为空, 但是在需要用于接口级数据签名校验的时候不允许为空
     */
    private String appSecret;

    /**
     * fileId
     */
    private String fileId;


    /**
     * fileId comes first and operateEnums last as varargs, though the fields are declared in
     * another order; with no operations given, operateEnums is an empty array.
     */
    public TransferFileByJsonTask(String fileId, FileExtensionEnum fileExtensionEnum, String fileAddress, String address
            , TypeEnum typeEnum, String appId, String appSecret, OperateEnum... operateEnums) {
        this.fileExtensionEnum = fileExtensionEnum;
        this.fileAddress =  fileAddress;
        this.address = address;
        this.typeEnum = typeEnum;
        this.operateEnums = operateEnums;
        this.appId = appId;
        this.fileId = fileId;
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

    public FileExtensionEnum getFileExtensionEnum() {
        return fileExtensionEnum;
    }

    public void setFileExtensionEnum(FileExtensionEnum fileExtensionEnum) {
        this.fileExtensionEnum = fileExtensionEnum;
    }

    public String getFileAddress() {
        return fileAddress;
    }

    public void setFileAddress(String fileAddress) {
        this.fileAddress = fileAddress;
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

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    @Override
    public byte[] call(){

        // The type is checked before both addresses, so when everything is missing the type
        // message is thrown.
        if (typeEnum == null) {
            throw new FileTransferException("Type\u7c7b\u578b\u4e3a\u7a7a");
        }
        if (StringUtils.isBlank(address)) {
            throw new FileTransferException("\u6587\u4ef6\u8f6c\u6362\u670d\u52a1\u5730\u5740\u4e3a\u7a7a");
        }
        // StringUtils.isBlank rejects null, empty and whitespace-only strings, so an address made
        // only of spaces fails here rather than at the engine.
        if (StringUtils.isBlank(fileAddress)) {
            throw new FileTransferException("\u6587\u4ef6\u5730\u5740\u4e3a\u7a7a");
        }

        TransferInterface transferEngine = FileTransferFactory.getTransferEngine(typeEnum);
        // Because fileAddress is typed as String, this call resolves to a different fileTransfer
        // overload than the byte-array task uses, though the name and parameter positions match.
        return transferEngine.fileTransfer(fileId, address, fileExtensionEnum, fileAddress,appId, appSecret, operateEnums);
    }
}
