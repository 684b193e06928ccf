/*
 * A Callable that converts one file held in memory. call checks, in this order, that address is
 * not blank, typeEnum is set and fileBytes is non-null and non-empty. It then passes the bytes and
 * the other fields to the byte-array fileTransfer overload of the engine that FileTransferFactory
 * returns for typeEnum. The converted bytes come back as the engine returns them; fileId,
 * fileExtensionEnum, appId, appSecret and operateEnums are passed on unchecked.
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
public class TransferFileByBytesTask implements Callable<byte[]> {

    /**
     * 文件类型
     */
    private FileExtensionEnum fileExtensionEnum;

    /**
     * 文件字节数组
     * 不可为空
     */
    private byte[] fileBytes;

    /**
     * 转换服务地址
     * 不可为空
     */
    private String address;

    /**
     * 转换类型
     * 不可为空
     */
    private TypeEnum typeEnum;

    /**
     * 操作项，如增加水印等
     * 可为空
     */
    private OperateEnum[] operateEnums;

    /**
     * APPID
     * 可为空, 但是在需要用于接口级数据签名校验的时候不允许为空
     */
    private String appId;

    /**
     * fileId
     */
    private String fileId;

    /***
     * 可为空, 但是在需要用于接口级数据签名校验的时候不允许为空
     */
    private String appSecret;

    /**
     * The parameters put fileId first and operateEnums last as varargs, unlike the field order;
     * with no operations given, operateEnums is an empty array. fileBytes is stored as given, so
     * edits to that array before call runs change what gets sent.
     */
    public TransferFileByBytesTask(String fileId, FileExtensionEnum fileExtensionEnum, byte[] fileBytes, String address
            , TypeEnum typeEnum, String appId, String appSecret, OperateEnum... operateEnums) {
        this.fileId = fileId;
        this.fileExtensionEnum = fileExtensionEnum;
        this.fileBytes = fileBytes;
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

    public FileExtensionEnum getFileExtensionEnum() {
        return fileExtensionEnum;
    }

    public void setFileExtensionEnum(FileExtensionEnum fileExtensionEnum) {
        this.fileExtensionEnum = fileExtensionEnum;
    }

    public byte[] getFileBytes() {
        return fileBytes;
    }

    public void setFileBytes(byte[] fileBytes) {
        this.fileBytes = fileBytes;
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

    /**
     * The address is checked first here, while the list and URL tasks check typeEnum first; when
     * several fields are missing, the address message wins.
     */
    @Override
    public byte[] call() {
        if (StringUtils.isBlank(address)) {
            throw new FileTransferException("\u6587\u4ef6\u8f6c\u6362\u670d\u52a1\u5730\u5740\u4e3a\u7a7a");
        }
        if (typeEnum == null) {
            throw new FileTransferException("Type\u7c7b\u578b\u4e3a\u7a7a");
        }
        // An empty array fails the same way as null; a length can't be negative, so <= 0 means
        // exactly 0.
        if (null == fileBytes || fileBytes.length <= 0) {
            throw new FileTransferException("\u5b57\u8282\u6570\u7ec4\u4e3a\u7a7a");
        }
        TransferInterface transferEngine = FileTransferFactory.getTransferEngine(typeEnum);
        // The fourth argument's static type byte[] picks the fileTransfer overload for in-memory
        // content.
        return transferEngine.fileTransfer(fileId, address, fileExtensionEnum, fileBytes, appId, appSecret, operateEnums);
    }
}
