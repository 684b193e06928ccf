package com.ralvalor.filetransfer.core;

import com.ralvalor.filetransfer.bean.FileBean;
import com.ralvalor.filetransfer.bean.OperateResult;
import com.ralvalor.filetransfer.bean.WaterMarkBean;
import com.ralvalor.filetransfer.enums.FileExtensionEnum;
import com.ralvalor.filetransfer.enums.OperateEnum;

import java.util.List;

/**
 * 所有转换引擎需要实现的接口
 */
public interface TransferInterface {

    /**
     * @param fileId        用来生成临时文件id值
     * @param address       中间件地址
     * @param fileExtension 待转换文档的扩展名
     * @param fileSrc       待转换文档的地址
     * @param operate       转换的操作
     * @return 字节数组
     */
    public byte[] fileTransfer(String fileId, String address, FileExtensionEnum fileExtension,
                               String fileSrc, String appId, String appSecret, OperateEnum... operate);

    /**
     * Takes the same inputs as the URL-source fileTransfer but returns a String instead of bytes.
     * What the String holds is up to the implementation.
     */
    public String fileTransferAddress(String fileId, String address, FileExtensionEnum fileExtension,
                                      String fileSrc, String appId, String appSecret, OperateEnum... operate);
    /**
     * @param fileId        用来生成临时文件id值
     * @param address       中间件地址
     * @param fileExtension 待转换文档的扩展名
     * @param fileSrc       待转换文档的的字节内容
     * @param operate       转换的操作
     * @return 字节数组
     */
    public byte[] fileTransfer(String fileId, String address, FileExtensionEnum fileExtension,
                               byte[] fileSrc, String appId, String appSecret, OperateEnum... operate);

    /**
     * Byte-source counterpart of the method above. The two fileTransferAddress overloads, like the
     * two fileTransfer ones, differ only in the type of fileSrc (String or byte[]). A bare null
     * literal for fileSrc is therefore ambiguous and will not compile without a cast.
     */
    public String fileTransferAddress(String fileId, String address, FileExtensionEnum fileExtension,
                                      byte[] fileSrc, String appId, String appSecret, OperateEnum... operate);
    /**
     * 转换一到多份文档
     *
     * @param address      中间件地址
     * @param files        批量转换文件的集合
     * @param waterMarkBean 水印信息
     * @param operate      转换的操作
     * @return 转换结果的集合
     */
    public List<OperateResult> multiFileTransfer(List<FileBean> files, WaterMarkBean waterMarkBean,
                                                 String address, String appId, String appSecret,
                                                 OperateEnum... operate);
    /**
     * 以回调方式转换一到多份文档
     *
     * @param address      中间件地址
     * @param files        批量转换文件的集合
     * @param waterMarkBean 水印信息
     * @param callbackUrl  回调地址
     * @param operate      转换的操作
     * @return 任务ID
     */
    public String multiFileTransferCallBack(List<FileBean> files, WaterMarkBean waterMarkBean,
                                            String address, String callbackUrl, String appId, String appSecret,
                                            OperateEnum... operate);
}
