/*
 * Turns documents into converted output by calling a remote file-processing service over HTTP.
 * Each public entry point follows the same path: describe the input files as File beans, let
 * createOperateParam pick the request bean and endpoint path, submit as JSON for server-fetched
 * files or as a multipart form when any raw bytes must be uploaded, then poll the returned query
 * URL until the job reports code 0. The synchronous methods finish by reading download URLs or
 * downloading content. The callback method stops after submission and returns only the job id. The
 * single instance keeps no per-request state, so calls share nothing but the logger.
 */
package com.ralvalor.filetransfer.core.impl;

import com.alibaba.fastjson.JSON;
import com.ralvalor.filetransfer.bean.ConvertResult;
import com.ralvalor.filetransfer.bean.CornerImageLogo;
import com.ralvalor.filetransfer.bean.File;
import com.ralvalor.filetransfer.bean.FileBean;
import com.ralvalor.filetransfer.bean.FileResult;
import com.ralvalor.filetransfer.bean.ImageWater;
import com.ralvalor.filetransfer.bean.MultiOperateBean;
import com.ralvalor.filetransfer.bean.OpStep;
import com.ralvalor.filetransfer.bean.OperateAndUri;
import com.ralvalor.filetransfer.bean.OperateBean;
import com.ralvalor.filetransfer.bean.OperateResult;
import com.ralvalor.filetransfer.bean.QueryResult;
import com.ralvalor.filetransfer.bean.SingleOperateBean;
import com.ralvalor.filetransfer.bean.WaterMarkBean;
import com.ralvalor.filetransfer.bean.Watermark;
import com.ralvalor.filetransfer.bean.WatermarkSetting;
import com.ralvalor.filetransfer.constant.Const;
import com.ralvalor.filetransfer.core.TransferInterface;
import com.ralvalor.filetransfer.enums.FileExtensionEnum;
import com.ralvalor.filetransfer.enums.OperateEnum;
import com.ralvalor.filetransfer.enums.OperateStatusEnum;
import com.ralvalor.filetransfer.exception.FileTransferException;
import com.ralvalor.filetransfer.util.HttpConnectionPoolUtil;
import com.ralvalor.filetransfer.util.SignatureUtil;
import com.ralvalor.framework.commons.utils.http.HttpUtils;
import com.ralvalor.framework.commons.utils.http.ResponseWrap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.entity.ContentType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements TransferInterface; it is reached through getInstance because the constructor is
 * private.
 */
public class WpsFileTransferV2 implements TransferInterface {

    private final Logger log = LoggerFactory.getLogger(WpsFileTransferV2.class);

    /**
     * Substituted by assembleUrl and multiFileTransferCallBack whenever the caller passes a blank
     * appId, so the appid query parameter is always present.
     */
    private static final String DEFAULT_APPID = "123";

    /**
     * Private so that the holder class below creates the only instance.
     */
    private WpsFileTransferV2() {
    }

    /**
     * Returns the holder's instance, which is built on the first call because the JVM initializes
     * Instance only when it is first used, and only once.
     */
    public static WpsFileTransferV2 getInstance(){
        return Instance.instance;
    }

    /**
     * Holder class: its static field is created during class initialization, which the JVM runs
     * once, so no locking is needed here.
     */
    private static class Instance{
        private static final WpsFileTransferV2 instance = new WpsFileTransferV2();
    }


    /**
     * 单个文件转换方法，用于直接返回转换内容
     *
     * @param fileId        文件在请求中标识
     * @param extensionEnum 文件扩展名，用于在进行文件转换时触发文件类型对应的功能
     * @param fileAddress   原文件地址，文件转换中，使用该地址进行文件下载
     * @param appId         应用id
     * @param appSecret     secret
     * @param operateEnums  操作类型，只允许指定一个操作类型
     * @return 操作之后的文件内容转换的字节数组结果
     */
    @Override
    public byte[] fileTransfer(String fileId, String address, FileExtensionEnum extensionEnum, String fileAddress, String appId, String appSecret, OperateEnum... operateEnums) {
        // A non-blank fileAddress makes this a remote-source file that the service downloads; a
        // blank one falls back to the bytes source type in createFile.
        File file = createFile(fileId, extensionEnum.getFileExtension(), fileAddress);
        // No watermark bean is passed, so ADD_WATER_MASK alone throws in createOperateParam, and
        // inside a multi-step list it is silently dropped.
        OperateAndUri operateAndUri = createOperateParam(Collections.singletonList(file), null, operateEnums);
        // The operation's endpoint path is appended to the caller's base address before query
        // parameters are added in assembleUrl.
        address = address + operateAndUri.getUri();
        List<FileResult> fileResults = convertByRemoteFile(operateAndUri.getOperateBean(), address, appId, appSecret);
        // Only the first result is used, since exactly one file was submitted.
        if (fileResults == null || fileResults.size() <= 0) {
            throw new FileTransferException("远程文件方式转换文件失败，返回结果为空");
        }
        FileResult fileResult = fileResults.get(0);
        // Throws unless the file's status is COMPLETED, so getContent is never asked to fetch a
        // failed result.
        String downloadUrl = getDownloadUrl(fileResult);

        return getContent(downloadUrl);
    }

    /**
     * 单个文件转换方法，用于保存文件后，返回转换后文件的地值
     *
     * @param fileId        文件在请求中标识
     * @param extensionEnum 文件扩展名，用于在进行文件转换时触发文件类型对应的功能
     * @param fileAddress   原文件地址，文件转换中，使用该地址进行文件下载
     * @param appId         应用id
     * @param appSecret     secret
     * @param operateEnums  操作类型，只允许指定一个操作类型
     * @return 操作之后的文件内容转换的下载地址
     */
    @Override
    public String fileTransferAddress(String fileId, String address, FileExtensionEnum extensionEnum, String fileAddress, String appId, String appSecret, OperateEnum... operateEnums) {
        // Same flow as the byte-returning overload above, but it stops at the download URL instead
        // of fetching the content.
        File file = createFile(fileId, extensionEnum.getFileExtension(), fileAddress);
        OperateAndUri operateAndUri = createOperateParam(Collections.singletonList(file), null, operateEnums);
        address = address + operateAndUri.getUri();
        List<FileResult> fileResults = convertByRemoteFile(operateAndUri.getOperateBean(), address, appId, appSecret);
        if (fileResults == null || fileResults.size() <= 0) {
            throw new FileTransferException("远程文件方式转换文件失败，返回结果为空");
        }
        FileResult fileResult = fileResults.get(0);

        // The returned URL points at the service's stored result; nothing is downloaded here.
        return getDownloadUrl(fileResult);
    }

    /**
     * 单个文件转换方法，用于直接返回转换内容
     *
     * @param fileId        文件在请求中标识
     * @param extensionEnum 文件扩展名，用于在进行文件转换时触发文件类型对应的功能
     * @param bytes         原文件内容字节数组格式
     * @param appId         应用id
     * @param appSecret     secret
     * @param operateEnums  操作类型，只允许指定一个操作类型
     * @return 操作之后的文件内容转换的字节数组结果
     */
    @Override
    public byte[] fileTransfer(String fileId, String address, FileExtensionEnum extensionEnum, byte[] bytes, String appId, String appSecret, OperateEnum... operateEnums) {
        // A null address forces the bytes source type, so the service expects the content as an
        // uploaded form part rather than fetching it.
        File file = createFile(fileId, extensionEnum.getFileExtension(), null);
        OperateAndUri operateAndUri = createOperateParam(Collections.singletonList(file), null, operateEnums);
        address = address + operateAndUri.getUri();
        // The map key must equal the File's fileID, because convertFileByLocalFile uses each key
        // as the multipart part name and filename.
        Map<String, byte[]> map = new HashMap<>();
        map.put(fileId, bytes);
        // A non-empty byte map sends the request as a multipart form, not as JSON.
        List<FileResult> fileResults = convertByLocalFile(operateAndUri.getOperateBean(), address, appId, appSecret, map);
        if (fileResults == null || fileResults.size() <= 0) {
            throw new FileTransferException("本地文件方式转换文件失败，返回结果为空");
        }
        FileResult fileResult = fileResults.get(0);
        String downloadUrl = getDownloadUrl(fileResult);

        return getContent(downloadUrl);
    }

    /**
     * 单个文件转换方法，用于保存文件后，返回转换后文件的地值
     *
     * @param fileId        文件在请求中标识
     * @param extensionEnum 文件扩展名，用于在进行文件转换时触发文件类型对应的功能
     * @param bytes         原文件字节数组格式
     * @param appId         应用id
     * @param appSecret     secret
     * @param operateEnums  操作类型，只允许指定一个操作类型
     * @return 操作之后的文件内容转换的下载地址
     */
    @Override
    public String fileTransferAddress(String fileId, String address, FileExtensionEnum extensionEnum, byte[] bytes, String appId, String appSecret, OperateEnum... operateEnums) {
        File file = createFile(fileId, extensionEnum.getFileExtension(), null);
        OperateAndUri operateAndUri = createOperateParam(Collections.singletonList(file), null, operateEnums);
        // Keyed by fileId so the uploaded part matches the fileID in the request bean.
        Map<String, byte[]> map = new HashMap<>();
        map.put(fileId, bytes);
        address = address + operateAndUri.getUri();
        List<FileResult> fileResults = convertByLocalFile(operateAndUri.getOperateBean(), address, appId, appSecret, map);
        if (fileResults == null || fileResults.size() <= 0) {
            throw new FileTransferException("本地文件方式转换文件失败，返回结果为空");
        }
        FileResult fileResult = fileResults.get(0);

        return getDownloadUrl(fileResult);

    }

    /**
     * 针对多个文件的批量操作。
     *
     * @param files         要进行批量操作的文件信息 需要批量操作的文件信息，按照顺序指定，批量操作结果，也是按照文件信息指定顺序返回
     * @param waterMarkBean 水印设置对象 当存在参数 operateEnums 中存在添加水印的操作时，需要指定当前水印的配置。
     * @param address       WPS服务转换请求地址 同步接口地址。
     * @param appId         应用id-外部分配
     * @param appSecret     secret-外部分配
     * @param operateEnums  文件操作类型 一次可同时操作多个文件，但是对不同的文件的操作方式(operateEnums)是一致的。
     * @return 定义一个列表，每个对象存储一个文件的处理结果。
     */
    @Override
    public List<OperateResult> multiFileTransfer(List<FileBean> files, WaterMarkBean waterMarkBean, String address, String appId, String appSecret, OperateEnum... operateEnums) {
        // Null or empty input is refused before any request is built.
        if(files != null && files.size() > 0){
            List<File> fileList = new ArrayList<>();
            // Must run before createOperateParam: it moves corner-logo bytes into the upload map
            // and clears them on the beans that getWatermark later references, so those bytes are
            // not serialized into the JSON params.
            Map<String, byte[]> map = getFileList(files, fileList, waterMarkBean);
            OperateAndUri operateAndUri = createOperateParam(fileList, waterMarkBean, operateEnums);
            address = address + operateAndUri.getUri();
            List<FileResult> fileResults;
            // An empty map means every file and image is fetched by the service, so plain JSON is
            // posted; any byte source, even only a watermark image, switches the whole request to
            // a multipart form.
            if (map.keySet().size() <= 0) {
                fileResults = convertByRemoteFile(operateAndUri.getOperateBean(), address, appId, appSecret);
            } else {
                fileResults = convertByLocalFile(operateAndUri.getOperateBean(), address, appId, appSecret, map);
            }
            // Unlike the single-file methods, failed entries do not throw here; getMultiContent
            // reports each file's status and fetches bytes only for completed ones.
            if (fileResults != null && fileResults.size() > 0) {
                return getMultiContent(fileResults);
            } else {
                throw new FileTransferException("本地文件方式转换文件失败，返回结果为空");
            }
        }else {
            throw new FileTransferException("请指定要转换的文件信息");
        }
    }

    /**
     * 针对多个文件的批量操作，除了缺少返回值及多了一个回调地址外，其余与同步接口一致。
     *
     * @param files         要进行批量操作的文件信息 需要批量操作的文件信息，按照顺序指定，批量操作结果，也是按照文件信息指定顺序返回
     * @param waterMarkBean 水印设置对象 当存在参数 operateEnums 中存在添加水印的操作时，需要指定当前水印的配置。
     * @param address       WPS服务转换请求地址 异步接口地址。
     * @param callbackUrl   异步回调地址 云服务文件操作完成后，回调该URL用于告知操作的结果。
     * @param appId         应用id-具体内容和同步接口类型
     * @param appSecret     secret
     * @param operateEnums  文件操作类型     一次可同时操作多个文件，但是对不同的文件的操作方式(operateEnums)是一致的。
     * @return 当发送异步转换请求后，服务端会返回当前操作的job_id，调用方必须保存此job_id，并在收到回调请求时，在请求中提取此job_id
     */
    @Override
    public String multiFileTransferCallBack(List<FileBean> files, WaterMarkBean waterMarkBean, String address, String callbackUrl, String appId, String appSecret, OperateEnum... operateEnums) {
        // Same preparation as multiFileTransfer, but the URL is built inline here and no polling
        // happens.
        if (files != null && files.size() > 0) {
            List<File> fileList = new ArrayList<>();
            Map<String, byte[]> map = getFileList(files, fileList, waterMarkBean);
            OperateAndUri operateAndUri = createOperateParam(fileList, waterMarkBean, operateEnums);
            // The null check is needed because a single operation with no matching case makes
            // createOperateParam return null.
            if (operateAndUri == null) {
                throw new FileTransferException("请指定正确的操作类型");
            }
            // The signature below is computed with the substituted default appid when the caller's
            // appId is blank.
            if (StringUtils.isBlank(appId)) {
                appId = DEFAULT_APPID;
            }
            // Unlike assembleUrl, a signature is added whenever appSecret is non-blank, even if
            // appId was blank.
            String url = address + operateAndUri.getUri() + "?appid=" + appId;
            if (StringUtils.isNotBlank(appSecret)) {
                String signature = SignatureUtil.getSignature(null, appId, appSecret);
                url = url + "&signature=" + signature;
            }
            // 异步回调地址
            operateAndUri.getOperateBean().setCb(callbackUrl);
            // Holds the data string from the submit response, and the job id is taken as the text
            // after its last "=": for "…?job_id=ab12" that is "ab12", and with no "=" lastIndexOf
            // gives -1, so the whole string is returned.
            String resultUrl;
            // An empty upload map selects the JSON submission; otherwise a multipart form carries
            // the bytes.
            if (map.keySet().size() <= 0) {
                if (log.isDebugEnabled()) {
                    log.debug("远程文件方式转换文件请求地址：{}，请求参数：{}", url, JSON.toJSONString(operateAndUri.getOperateBean()));
                }
                resultUrl = convertFileByRemoteFile(operateAndUri.getOperateBean(), url);
            } else {
                if (log.isDebugEnabled()) {
                    log.debug("本地文件方式转换文件请求地址：{}，请求参数：{}", url, JSON.toJSONString(operateAndUri.getOperateBean()));
                }
                resultUrl = convertFileByLocalFile(operateAndUri.getOperateBean(), url, map);
            }
            // 获取返回地址URL中最后一个参数的值(job_id)
            return resultUrl.substring(resultUrl.lastIndexOf("=") + 1);
        } else {
            throw new FileTransferException("请指定要转换的文件信息");
        }
    }

    /**
     * Fills the caller's files list in input order and returns the upload map keyed by form part
     * name; file entries and image parts share one key space, so a duplicate key keeps only the
     * last bytes.
     */
    private Map<String, byte[]> getFileList(List<FileBean> fileBeans, List<File> files, WaterMarkBean waterMarkBean) {
        Map<String, byte[]> map = new HashMap<>();
        for (FileBean fileBean : fileBeans) {
            File file = new File();
            // Bytes-source files leave location unset and put their content in the map under their
            // fileID, while other sources keep their location for the service to fetch.
            if (Const.WPSConstants.SOURCE_TYPE_BYTES == fileBean.getSourceType()) {
                map.put(fileBean.getFileID(), fileBean.getBytes());
            } else {
                file.setLocation(fileBean.getLocation());
            }
            // These fields are copied for every source type, so the service sees the same metadata
            // either way.
            file.setSourceType(fileBean.getSourceType());
            file.setFileID(fileBean.getFileID());
            file.setExt(fileBean.getExt());
            file.setArgs(fileBean.getArgs());
            file.setName(fileBean.getName());
            file.setPassword(fileBean.getPassword());
            file.setSize(fileBean.getSize());
            file.setVersion(fileBean.getVersion());
            files.add(file);
        }
        // 把水印图片和角标图片当作文件内容由本地文件方式上传
        if (waterMarkBean != null && waterMarkBean.getImageBytes() != null && StringUtils.isNotBlank(waterMarkBean.getImageFileId())) {
            // The image's part name is imageFileId, which getWatermark also writes as the
            // bytes-source image URL so the service can match them.
            map.put(waterMarkBean.getImageFileId(), waterMarkBean.getImageBytes());
        }

        // Corner logos are handled separately from the main watermark image and only when the bean
        // exists.
        if (waterMarkBean != null) {
            List<CornerImageLogo> cornerImageLogos = waterMarkBean.getCornerImageLogos();
            if(cornerImageLogos != null && cornerImageLogos.size() > 0){
                for (CornerImageLogo cornerLogo: cornerImageLogos) {
                    // A logo is uploaded only if it is bytes-sourced, has bytes and has a
                    // non-blank url, which then serves as its part name.
                    if(Const.WPSConstants.SOURCE_TYPE_BYTES == cornerLogo.getSourceType() && cornerLogo.getImgBytes() != null && StringUtils.isNotBlank(cornerLogo.getUrl())){
                        map.put(cornerLogo.getUrl(), cornerLogo.getImgBytes());
                        // Clearing the bytes keeps them out of the JSON params; getWatermark
                        // passes this same list object on to the request bean.
                        cornerLogo.setImgBytes(null);
                    }
                }
                // Writes back the same list that was mutated in place above.
                waterMarkBean.setCornerImageLogos(cornerImageLogos);
            }
        }
        // Empty when every file and image is remote, which callers use to choose the JSON path.
        return map;
    }

    /**
     * Builds the single-file description used by the four single-file entry points.
     */
    private File createFile(String fileId, String ext, String address) {
        File file = new File();
        file.setExt(ext);
        // A blank address, including null, selects the bytes source type and leaves location
        // unset.
        if (StringUtils.isNotBlank(address)) {
            file.setLocation(address);
            file.setSourceType(Const.WPSConstants.SOURCE_TYPE_REMOTE);
        } else {
            file.setSourceType(Const.WPSConstants.SOURCE_TYPE_BYTES);
        }
        file.setFileID(fileId);
        return file;
    }

    /**
     * 操作类型
     */
    private OperateAndUri createOperateParam(List<File> files, WaterMarkBean waterMarkBean, OperateEnum... operateEnums) {

        // Pairs the request bean with the endpoint path that the callers append to their base
        // address.
        OperateAndUri operateAndUri = new OperateAndUri();
        // With no operation given the request is a plain conversion with convertType 1 to the
        // CONVERT path, identical to CONVERTTOPDF.
        if (operateEnums == null || operateEnums.length == 0) {
            SingleOperateBean singleOperateBean = new SingleOperateBean();
            singleOperateBean.setFileInfos(files);
            singleOperateBean.setConvertType(1);
            singleOperateBean.setPriority(1);
            operateAndUri.setOperateBean(singleOperateBean);
            operateAndUri.setUri(Const.WPSUrl.CONVERT);
            return operateAndUri;
        }else if (operateEnums.length == 1){
            // 只有一种操作类型
            switch (operateEnums[0]) {
                // Single-operation cases each build a dedicated bean and path, and every case sets
                // priority 1.
                case DELETECOMMENTS:
                    OperateBean deleteCommentsBean = new OperateBean();
                    deleteCommentsBean.setFileInfos(files);
                    deleteCommentsBean.setPriority(1);
                    operateAndUri.setOperateBean(deleteCommentsBean);
                    operateAndUri.setUri(Const.WPSUrl.DELETE_COMMENTS);
                    return operateAndUri;
                // Uses the plain OperateBean and the OP_REVISIONS path; the accept flag appears
                // only in the multi-step form below.
                case ACCEPTREVISIONS:
                    OperateBean opRevisionsBean = new OperateBean();
                    opRevisionsBean.setFileInfos(files);
                    opRevisionsBean.setPriority(1);
                    operateAndUri.setOperateBean(opRevisionsBean);
                    operateAndUri.setUri(Const.WPSUrl.OP_REVISIONS);
                    return operateAndUri;
                // The three conversion cases differ only in convertType: 1 for PDF, 2 for TXT, 3
                // for PNG.
                case CONVERTTOPDF:
                    SingleOperateBean pdfBean = new SingleOperateBean();
                    pdfBean.setFileInfos(files);
                    pdfBean.setConvertType(1);
                    pdfBean.setPriority(1);
                    operateAndUri.setOperateBean(pdfBean);
                    operateAndUri.setUri(Const.WPSUrl.CONVERT);
                    return operateAndUri;
                case CONVERTTOTXT:
                    SingleOperateBean txtBean = new SingleOperateBean();
                    txtBean.setFileInfos(files);
                    txtBean.setConvertType(2);
                    txtBean.setPriority(1);
                    operateAndUri.setOperateBean(txtBean);
                    operateAndUri.setUri(Const.WPSUrl.CONVERT);
                    return operateAndUri;
                case CONVERTTOPNG:
                    SingleOperateBean pngBean = new SingleOperateBean();
                    pngBean.setFileInfos(files);
                    pngBean.setConvertType(3);
                    pngBean.setPriority(1);
                    operateAndUri.setOperateBean(pngBean);
                    operateAndUri.setUri(Const.WPSUrl.CONVERT);
                    return operateAndUri;
                // getWatermark reads waterMarkBean, so a missing one is refused here.
                case ADD_WATER_MASK:
                    // In the single-operation form a missing watermark is an error, unlike the
                    // multi-step form, where it is dropped.
                    if (waterMarkBean == null) {
                        throw new FileTransferException("请指定水印信息");
                    }
                    Watermark watermark = getWatermark(waterMarkBean);
                    watermark.setFileInfos(files);
                    watermark.setPriority(1);
                    operateAndUri.setOperateBean(watermark);
                    operateAndUri.setUri(Const.WPSUrl.WATER_MARK);
                    return operateAndUri;
                // Any other single operation yields null; multiFileTransferCallBack turns that
                // into an exception, while the other callers use the result directly.
                default:
                    return null;
            }
        }else{
            // 多种操作类型
            MultiOperateBean multiOperateBean = new MultiOperateBean();
            // Several operations become one MULTI_OPERATE request whose steps run on the same file
            // list.
            multiOperateBean.setFileInfos(files);
            multiOperateBean.setPriority(1);
            // Steps are added in the order the caller listed the enums, and duplicates produce
            // repeated steps.
            List<OpStep> opSteps = new ArrayList<>();
            // Each step carries an operate name plus an args map or object; the convert steps
            // reuse the convertType values of the single-operation cases.
            for (OperateEnum operateEnum : operateEnums) {
                OpStep opStep = new OpStep();
                switch (operateEnum) {
                    case DELETECOMMENTS:
                        opStep.setOperate(OperateEnum.DELETECOMMENTS.getOperate());
                        opSteps.add(opStep);
                        break;
                    case ACCEPTREVISIONS:
                        // In the multi-step form, accepting revisions is expressed as the
                        // opRevisions operation with accept set to 1.
                        opStep.setOperate("opRevisions");
                        Map<String, Integer> opRevisionsArgs = new HashMap<>();
                        opRevisionsArgs.put("accept", 1);
                        opStep.setArgs(opRevisionsArgs);
                        opSteps.add(opStep);
                        break;
                    case CONVERTTOPDF:
                        opStep.setOperate("convert");
                        Map<String, Integer> pdfArgs = new HashMap<>();
                        pdfArgs.put("convertType", 1);
                        opStep.setArgs(pdfArgs);
                        opSteps.add(opStep);
                        break;
                    case CONVERTTOTXT:
                        opStep.setOperate("convert");
                        Map<String, Integer> txtArgs = new HashMap<>();
                        txtArgs.put("convertType", 2);
                        opStep.setArgs(txtArgs);
                        opSteps.add(opStep);
                        break;
                    case CONVERTTOPNG:
                        opStep.setOperate("convert");
                        Map<String, Integer> pngArgs = new HashMap<>();
                        pngArgs.put("convertType", 3);
                        opStep.setArgs(pngArgs);
                        opSteps.add(opStep);
                        break;
                    case ADD_WATER_MASK:
                        // Without a watermark bean this step is skipped, so the request can go out
                        // with fewer steps than requested.
                        if (waterMarkBean != null) {
                            opStep.setOperate(OperateEnum.ADD_WATER_MASK.getOperate());
                            opStep.setArgs(getWatermark(waterMarkBean));
                            opSteps.add(opStep);
                        }
                        break;
                    // Unmatched operations add no step, so an all-unmatched list submits an empty
                    // step list.
                    default:
                        break;
                }
            }
            // The steps are set after the loop, so an exception inside the loop leaves no partial
            // bean.
            multiOperateBean.setOpSteps(opSteps);
            operateAndUri.setOperateBean(multiOperateBean);
            operateAndUri.setUri(Const.WPSUrl.MULTI_OPERATE);
            return operateAndUri;
        }
    }

    /**
     * Maps the caller's watermark settings onto the request object; it reads the bean directly, so
     * callers must check it for null first.
     */
    private Watermark getWatermark(WaterMarkBean waterMarkBean) {
        Watermark watermark = new Watermark();
        watermark.setWatermarkType(waterMarkBean.getWatermarkType());
        watermark.setWatermark(waterMarkBean.getWatermark());
        watermark.setCornerImageLogo(waterMarkBean.getCornerImageLogos());
        // An image watermark is built only when either image bytes or an image URL is present.
        if (waterMarkBean.getImageBytes() != null || StringUtils.isNotBlank(waterMarkBean.getImageUrl())) {
            ImageWater imageWater = new ImageWater();
            imageWater.setGrayScale(false);
            // A non-blank URL wins over bytes: the image is marked remote, and otherwise the
            // upload part name imageFileId is sent with the bytes source type.
            if(StringUtils.isNotBlank(waterMarkBean.getImageUrl())){
                imageWater.setImageUrl(waterMarkBean.getImageUrl());
                imageWater.setSourceType(Const.WPSConstants.SOURCE_TYPE_REMOTE);
            }else {
                imageWater.setImageUrl(waterMarkBean.getImageFileId());
                imageWater.setSourceType(Const.WPSConstants.SOURCE_TYPE_BYTES);
            }
            watermark.setImageWater(imageWater);
        }

        // Type 3 gets a default setting first, which the next block replaces when the bean has its
        // own. With type 3 and no setting the default is used; with an explicit setting that
        // setting wins.
        if(waterMarkBean.getWatermarkType()!= null && 3 == waterMarkBean.getWatermarkType()){
            watermark.setWatermarkSetting(WatermarkSetting.getDefaultSetting());
        }

        // Any explicit setting is applied for every watermark type, not only type 3.
        if(waterMarkBean.getWatermarkSetting() != null){
            watermark.setWatermarkSetting(waterMarkBean.getWatermarkSetting());
        }
        return watermark;
    }

    /**
     * 服务端去拉取文件方式
     */
    private List<FileResult> convertByRemoteFile(OperateBean operateBean, String address, String appId, String appSecret) {
        // A signature is produced only when both appId and appSecret are non-blank; otherwise it
        // stays empty and is left out of the URL.
        String signature = "";
        if (StringUtils.isNotBlank(appId) && StringUtils.isNotBlank(appSecret)) {
            signature = SignatureUtil.getSignature(null, appId, appSecret);
        }
        // The operateBean argument is not read by assembleUrl; only appId, signature and address
        // form the URL.
        String url = assembleUrl(operateBean, appId, signature, address);
        if (log.isDebugEnabled()) {
            log.debug("远程文件方式转换文件请求地址：{}，请求参数：{}", url, JSON.toJSONString(operateBean));
        }
        // Taken before submission, so the duration logged on completion covers both submission and
        // polling.
        long startTime = System.currentTimeMillis();
        String queryUrl = convertFileByRemoteFile(operateBean, url);
        // The submit response's data is the query URL that is then polled until the job finishes.
        return pollingQueryConvertResult(queryUrl, appId, signature, startTime);
    }

    /**
     * Appends appid, defaulting a blank one, and the signature only when it is non-blank; address
     * must not already contain a query string, since "?" is added here.
     */
    private String assembleUrl(OperateBean operateBean, String appId, String signature, String address) {
        if (StringUtils.isBlank(appId)) {
            appId = DEFAULT_APPID;
        }
        // The appid substitution affects only this URL; polling still sees the caller's original
        // appId.
        String url = address + "?appid=" + appId;
        if (StringUtils.isNotBlank(signature)) {
            url = url + "&signature=" + signature;
        }
        return url;
    }

    /**
     * Posts the bean as a JSON body and returns the response's data field, which callers treat as
     * a query URL or, on the callback path, as text ending in the job id.
     */
    private String convertFileByRemoteFile(OperateBean operateBean, String url) {
        ResponseWrap execute = HttpUtils.post(url).addJson(operateBean).execute();
        if(log.isDebugEnabled()){
            log.debug("远程文件方式转换文件返回结果：{}", execute.getString());
        }
        // A response body that is not a JSON object makes fastjson fail or return null, so no
        // status check is reached in that case.
        ConvertResult convertResult = JSON.parseObject(execute.getString(), ConvertResult.class);
        // Only code 200 counts as accepted at submission, unlike polling, where code 0 means
        // finished.
        if(200 != convertResult.getCode()){
            throw new FileTransferException("远程文件方式转换转换失败：返回状态异常：" +convertResult.getCode() + "，message：" + convertResult.getMessage());
        }
        return convertResult.getData();
    }

    /**
     * 文件处理完成时返回下载地址，否则抛出异常
     *
     * @return 下载地址
     */
    private String getDownloadUrl(FileResult fileResult) {
        // Compares the enum's status value with the result's status using equals, so a null result
        // status also throws.
        if (OperateStatusEnum.COMPLETED.getStatus().equals(fileResult.getStatus())) {
            return fileResult.getDownloadUrl();
        } else {
            throw new FileTransferException("文件转换失败，fileID：" + fileResult.getFileID() + "错误码：" + fileResult.getErrorCode() + "错误描述：" + fileResult.getDesc());
        }
    }

    /**
     * 本地文件方式
     */
    private List<FileResult> convertByLocalFile(OperateBean operateBean, String address, String appId, String appSecret, Map<String, byte[]> bytes) {
        // Mirrors convertByRemoteFile; only the submission step differs.
        String signature = "";
        if (StringUtils.isNotBlank(appId) && StringUtils.isNotBlank(appSecret)) {
            signature = SignatureUtil.getSignature(null, appId, appSecret);
        }
        String url = assembleUrl(operateBean, appId, signature, address);
        if (log.isDebugEnabled()) {
            log.debug("本地文件方式转换文件请求地址：{}，请求参数：{}", url, JSON.toJSONString(operateBean));
        }
        long startTime = System.currentTimeMillis();
        // Uploads the bytes in the same request that submits the operation, so the service needs
        // no separate upload call.
        String queryUrl = convertFileByLocalFile(operateBean, url, bytes);

        return pollingQueryConvertResult(queryUrl, appId, signature, startTime);
    }

    /**
     * Builds a multipart form whose "params" field is the JSON bean and whose other parts are the
     * uploaded files.
     */
    private String convertFileByLocalFile(OperateBean operateBean, String url, Map<String, byte[]> bytes) {
        HttpUtils.FormEntity formEntity = HttpUtils.post(url).newForm();
        // The bean is serialized here, after getFileList has cleared the corner-logo bytes, so
        // those bytes travel only as form parts.
        formEntity.addParamter("params", JSON.toJSONString(operateBean));
        for (String key : bytes.keySet()) {
            // Each map key serves as both the part name and the filename, matching the fileID or
            // image id referenced inside params.
            formEntity.addParamter(key, bytes.get(key), ContentType.MULTIPART_FORM_DATA, key);
        }
        ResponseWrap execute = formEntity.execute();
        if(log.isDebugEnabled()){
            log.debug("本地文件方式转换文件返回结果：{}", execute.getString());
        }
        // Same status rule as the JSON path: anything other than 200 throws with the service's
        // code and message.
        ConvertResult convertResult = JSON.parseObject(execute.getString(), ConvertResult.class);
        if (200 != convertResult.getCode()) {
            throw new FileTransferException("本地文件方式转换文件失败：返回状态异常：" + convertResult.getCode() + "，message：" + convertResult.getMessage());
        }
        return convertResult.getData();
    }

    /**
     * Uses the pooled HTTP helper rather than HttpUtils, since this call repeats on every poll.
     */
    private QueryResult queryConvertResult(String queryUrl) {
        String result = HttpConnectionPoolUtil.get(queryUrl);
        if(log.isDebugEnabled()){
            log.debug("查询转换结果返回结果：{}", result);
        }
        // A null or non-object response leads to a failure on the caller's getCode call, which the
        // polling loop counts as an error.
        return JSON.parseObject(result, QueryResult.class);
    }

    /**
     * 轮询转换后台任务（wps服务器异步执行）
     */
    private List<FileResult> pollingQueryConvertResult(String queryUrl, String appId, String signature, long startTime){
        // Credentials are added with "&", not "?", and only when both appId and signature are
        // non-blank.
        if (StringUtils.isNotBlank(appId) && StringUtils.isNotBlank(signature)) {
            queryUrl = queryUrl + "&appid=" + appId + "&signature=" + signature;
        }
        if(log.isDebugEnabled()){
            log.debug("查询转换结果请求地址：{}", queryUrl);
        }
        // Starts at 1 and is checked before incrementing, so three exceptions are tolerated and
        // the fourth throws: errors 1 to 3 raise it to 2, 3 and 4, then 4 > 3 fails.
        int errorTimes = 1;
        int queryTimes = 1;
        // Thread.interrupted clears the flag when it reads it, so an interrupt noticed here exits
        // the loop and yields null rather than an exception.
        while (!Thread.interrupted()) {
            try{
                QueryResult queryResult = queryConvertResult(queryUrl);
                // Code 0 means the job finished; its data list holds one result per submitted
                // file, each with its own status.
                if (0 == queryResult.getCode()) {
                    if (log.isInfoEnabled()) {
                        log.info("本次转换耗时：{}ms，转换结果：{}，", System.currentTimeMillis() - startTime, JSON.toJSONString(queryResult));
                    }
                    return queryResult.getData();
                }
                // Back-off shrinks with each poll by integer division: waits of 100, 50, 33, 25 ms
                // and so on, reaching the 1 ms floor from the 51st poll. The loop has no time or
                // attempt limit. It ends only when code 0 is returned, when the thread is
                // interrupted, or after repeated exceptions.
                long sleepTime = Math.max(100 / queryTimes, 1);
                if (log.isDebugEnabled()) {
                    log.debug("pollingQueryConvertResult 线程休眠:{} ms", sleepTime);
                }
                // An interrupt during this sleep raises InterruptedException, which is handled in
                // the catch block below.
                TimeUnit.MILLISECONDS.sleep(sleepTime);
                // Advanced only after a successful non-final poll; exceptions skip it, so a retry
                // after an error sleeps no shorter than before.
                queryTimes++;
            }catch (Exception e) {
                // Checked first so an interrupt always fails immediately instead of using up an
                // error retry.
                if (e instanceof InterruptedException) {
                    throw new FileTransferException("线程被打断");
                }else if(errorTimes <= 3) {
                    errorTimes++;
                    log.error("第{}次查询转换状态异常:{},继续重试", errorTimes, e.getMessage());
                } else {
                    log.error("查询转换状态异常次数为:3，查询失败", e);
                    throw new FileTransferException("查询转换状态异常:" + e.getMessage(), e);
                }
            }

        }

        // Reached only when the loop exits on an interrupt flag, and callers then see null.
        return null;
    }

    /**
     * Downloads the finished result with a plain GET and returns the body bytes.
     */
    private byte[] getContent(String downloadUrl) {
        if (log.isDebugEnabled()) {
            log.debug("开始获取转换后的内容-url:{}", downloadUrl);
        }
        ResponseWrap responseWrap = HttpUtils.get(downloadUrl).execute();
        if (log.isDebugEnabled()) {
            // getBytes is read once for the log and again for the return value.
            log.debug("转换后的字节数组长度:{} byte", responseWrap.getBytes().length);
        }
        return responseWrap.getBytes();
    }

    /**
     * Builds one OperateResult per service result, in the service's order, and copies status,
     * error code and description so callers can see which files failed.
     */
    private List<OperateResult> getMultiContent(List<FileResult> fileResults) {
        List<OperateResult> result = new ArrayList<>();
        for (FileResult fileResult : fileResults) {
            OperateResult operateResult = new OperateResult();
            operateResult.setDesc(fileResult.getDesc());
            operateResult.setDownloadUrl(fileResult.getDownloadUrl());
            operateResult.setErrorCode(fileResult.getErrorCode());
            operateResult.setFileID(fileResult.getFileID());
            operateResult.setStatus(fileResult.getStatus());
            // Only completed entries are downloaded, one GET each in turn; the others keep a null
            // byte array.
            if (OperateStatusEnum.COMPLETED.getStatus().equals(fileResult.getStatus())) {
                byte[] bytes = getContent(fileResult.getDownloadUrl());
                operateResult.setBytes(bytes);
            }
            result.add(operateResult);
        }
        return result;
    }

}
