/*
 * Converts documents through a WPS conversion service over HTTP in a fixed sequence. It creates a
 * session from uploaded bytes or a download address, polls until the session is processing, posts
 * the operation steps, polls until completed, then fetches the result as an address or as bytes.
 * One shared instance is reached through getInstance. It holds only a logger, so every call passes
 * in the service address and session id it needs. Failures surface as FileTransferException, and
 * batch conversion is always refused.
 */
package com.ralvalor.filetransfer.core.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.filetransfer.bean.FileBean;
import com.ralvalor.filetransfer.bean.Location;
import com.ralvalor.filetransfer.bean.OperateParam;
import com.ralvalor.filetransfer.bean.OperateResult;
import com.ralvalor.filetransfer.bean.Step;
import com.ralvalor.filetransfer.bean.UploadBean;
import com.ralvalor.filetransfer.bean.WaterMarkBean;
import com.ralvalor.filetransfer.constant.Const;
import com.ralvalor.filetransfer.core.TransferInterface;
import com.ralvalor.filetransfer.enums.FileExtensionEnum;
import com.ralvalor.filetransfer.enums.OperateEnum;
import com.ralvalor.filetransfer.enums.OperateStatusEnum;
import com.ralvalor.filetransfer.exception.FileTransferException;
import com.ralvalor.filetransfer.util.FileUtil;
import com.ralvalor.filetransfer.util.HttpConnectionPoolUtil;
import com.ralvalor.filetransfer.util.HttpUtil;
import com.ralvalor.framework.commons.utils.http.HttpUtils;
import com.ralvalor.framework.commons.utils.http.ResponseWrap;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.message.BasicHeader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * WPS服务的公共功能实现类
 */
public class WpsFileTransferV1 implements TransferInterface {

    private final Logger log = LoggerFactory.getLogger(WpsFileTransferV1.class);

    /**
     * The constructor is private, so the only instance is the one built by the holder class below.
     */
    private WpsFileTransferV1() {
    }

    public static WpsFileTransferV1 getInstance() {
        return WpsFileTransferV1.Instance.instance;
    }

    /**
     * The JVM initializes this holder class once, on the first getInstance call, so exactly one
     * instance is created even when getInstance is called concurrently.
     */
    private static class Instance {
        private static final WpsFileTransferV1 instance = new WpsFileTransferV1();
    }

    /**
     * 1.根据文件url获取sessionId
     *
     * @param address          WPS的服务地址
     * @param fileExtension    文件扩展名
     * @param fileAddress      文件下载地址
     * @param appId            WPS开放平台获取的appId,如果不需要鉴权可不填
     * @return sessionId
     */
    public String createSession(String address, String fileExtension, String fileAddress, String appId) {
        // The %s is filled with fileExtension by String.format when the request is sent; for
        // example "docx" gives "...?file_extension=docx;". The appid parameter is appended only
        // when appId is not blank.
        String uploadUrl = address + Const.WPSUrl.UPLOAD_URL_V1 + "?file_extension=%s;";
        if (StringUtils.isNotBlank(appId)) {
            uploadUrl += "&appid=" + appId;
        }
        // The body carries only location.address, so the service downloads the file from
        // fileAddress itself instead of receiving its bytes.
        UploadBean uploadBean = new UploadBean();
        Location location = new Location();
        location.setAddress(fileAddress);
        uploadBean.setLocation(location);

        if (log.isDebugEnabled()) {
            log.debug("创建session请求地址:{},param:{}", String.format(uploadUrl, fileExtension), JSON.toJSONString(uploadBean));
        }

        // The raw response body goes to checkResult, which extracts the session id or throws.
        String result = HttpUtil.post(String.format(uploadUrl, fileExtension))
                .header(new BasicHeader("Content-Type", "application/json"))
                .bodyString(JSON.toJSONString(uploadBean))
                .execute().respBodyString();
        return checkResult(result);
    }


    /**
     * 1.根据文件获取sessionId
     *
     * @param address          WPS的服务地址
     * @param fileExtension    文件扩展名
     * @param file             文件
     * @param appId            WPS开放平台获取的appId,如果不需要鉴权可不填
     * @return sessionId
     */
    public String createSession(String address, String fileExtension, File file, String appId) {
        // Reads the whole file into memory and reuses the byte upload path, so the file size is
        // bounded by available heap.
        return createSession(address, fileExtension, FileUtil.getBytesByFile(file), appId);
    }


    /**
     * Builds the same URL as the address variant but sends the file content itself as an
     * application/octet-stream body through HttpUtils.
     */
    public String createSession(String address, String fileExtension, byte[] bytes, String appId) {

        String uploadUrl = address + Const.WPSUrl.UPLOAD_URL_V1 + "?file_extension=%s;";
        if (StringUtils.isNotBlank(appId)) {
            uploadUrl += "&appid=" + appId;
        }

        if (log.isDebugEnabled()) {
            log.debug("创建session请求地址:{}", String.format(uploadUrl, fileExtension));
        }

        ResponseWrap execute = HttpUtils.post(String.format(uploadUrl,fileExtension))
                .addHeader("Content-Type", "application/octet-stream").addBytes(bytes).execute();

        return checkResult(execute.getString());
    }

    /**
     * Shared by both upload paths: parses the response as a JSON object and takes its "id" field
     * as the session id. A missing or blank id throws, so callers never continue with an empty
     * session id.
     */
    private String checkResult(String result) {
        if (log.isDebugEnabled()) {
            log.debug("创建session返回结果:{}", result);
        }
        JSONObject jsonObject = JSONObject.parseObject(result);
        String id = jsonObject.getString("id");
        if (StringUtils.isBlank(id)) {
            log.error("创建session失败，未返回文件ID");
            throw new FileTransferException("创建session失败，未返回文件ID");
        }
        return id;
    }

    /**
     * 2.轮询session状态，直到状态为processing
     * 状态为空或为error时抛出 FileTransferException
     * 查询出错时重试，超过 3 次则放弃重试
     *
     * @param address WPS服务地址
     * @param id      会话ID
     * @return 状态为processing时返回true，线程被中断时返回false
     */
    public boolean queryMonitorProcessing(String address, String id) {
        // errorTimes starts at 1 and counts failed polls; queryTimes drives the sleep interval.
        // Neither is reset when the outer loop retries, so the sleep keeps shrinking and failures
        // accumulate over the whole poll.
        int errorTimes = 1;
        int queryTimes = 1;
        while (true) {
            try {
                // There is no count or time limit on polling; it ends only on PROCESSING, an
                // exhausted retry budget, or the thread's interrupt flag.
                while (!Thread.currentThread().isInterrupted()) {
                    String status = queryMonitor(address, id);
                    // This throw is caught by the catch below and counted as a retryable failure,
                    // like an ERROR status or an IOException from queryMonitor.
                    if (StringUtils.isBlank(status)) {
                        log.error("检测session状态异常，返回结果为空，sessionId：{}", id);
                        throw new FileTransferException("检测session状态异常，返回结果为空");
                    }
                    //如果是失败状态，抛出异常
                    if (OperateStatusEnum.ERROR.getStatus().equals(status)) {
                        log.error("检测session状态异常，status：{}，sessionId：{}", status, id);
                        throw new FileTransferException("检测session状态异常：" + status);
                    }
                    //如果是处理状态，则返回
                    if (OperateStatusEnum.PROCESSING.getStatus().equals(status)) {
                        return true;
                    }
                    if (log.isDebugEnabled()) {
                        log.debug("queryMonitorProcessing get 结果为:{} 等待下次继续转换", status);
                    }
                    // The sleep shrinks as polls accumulate: query 1 sleeps 100 ms, query 2 sleeps
                    // 50, query 3 sleeps 33, query 50 sleeps 2. From query 51 the division gives 1
                    // or 0, so the floor of 1 ms applies.
                    long sleepTime = 100 / queryTimes <= 1 ? 1L : 100 / queryTimes;
                    if (log.isDebugEnabled()) {
                        log.debug("queryMonitorProcessing 线程休眠:{} ms", sleepTime);
                    }
                    // If the thread is interrupted during this sleep, an InterruptedException is
                    // thrown, which clears the interrupt flag and is turned into an exception
                    // below rather than a false return.
                    TimeUnit.MILLISECONDS.sleep(sleepTime);
                    queryTimes++;
                }
                // Reached only when the interrupt flag is found set before a query, not during a
                // sleep.
                return false;
            } catch (Exception e) {
                // Interruption is tested before the retry count, so an interrupted sleep is never
                // retried.
                if (e instanceof InterruptedException) {
                    throw new FileTransferException("线程被打断");
                }
                // Trace: failures one to three raise errorTimes to 2, 3 and 4 and the loop
                // resumes; the fourth failure finds 4 > 3 and rethrows with the last cause
                // attached.
                if (errorTimes > 3) {
                    log.error("查询session状态异常次数为:3 ，查询失败，sessionId:{}", id, e);
                    throw new FileTransferException("查询session状态异常:" + e.getMessage(), e);
                } else {
                    errorTimes++;
                    log.error("第{}次查询session状态异常:{},继续重试,sessionId:{}", errorTimes, e.getMessage(), id);
                }
            }
        }
    }


    /**
     * 轮询session状态，直到状态为completed
     * 状态为空或为error时抛出异常
     * 查询出错时重试，超过 3 次则放弃重试
     *
     * @param address WPS服务地址
     * @param id      会话ID
     * @return 状态为completed时返回true，线程被中断时返回false
     */
    public boolean queryMonitorCompleted(String address, String id) {
        // Same loop and backoff as queryMonitorProcessing, but it waits for COMPLETED and also
        // treats OperateError as a failure.
        int errorTimes = 1;
        int queryTimes = 1;
        while (true) {
            try {
                while (!Thread.currentThread().isInterrupted()) {
                    String status = queryMonitor(address, id);
                    if (StringUtils.isBlank(status)) {
                        log.error("检测session状态异常，返回结果为空，sessionId：{}", id);
                        throw new FileTransferException("检测session状态异常，返回结果为空");
                    }
                    //如果是失败状态，抛出异常
                    if (OperateStatusEnum.ERROR.getStatus().equals(status) || OperateStatusEnum.OperateError.getStatus().equals(status)) {
                        log.error("检测session状态异常，status：{}，sessionId：{}", status, id);
                        throw new FileTransferException("检测session状态异常:" + status);
                    }
                    //如果是完成状态，则返回
                    if (OperateStatusEnum.COMPLETED.getStatus().equals(status)) {
                        return true;
                    }
                    if (log.isDebugEnabled()) {
                        log.debug("queryMonitorCompleted get 结果为:{} 等待下次继续转换", status);
                    }
                    // Same shrinking sleep as the processing poll: 100 ms, 50, 33 and so on, never
                    // below 1 ms.
                    long sleepTime = 100 / queryTimes <= 1 ? 1L : 100 / queryTimes;
                    if (log.isDebugEnabled()) {
                        log.debug("queryMonitorCompleted 线程休眠:{} ms", sleepTime);
                    }
                    TimeUnit.MILLISECONDS.sleep(sleepTime);
                    queryTimes++;
                }
                return false;
            } catch (Exception e) {
                // An interrupted sleep ends the poll at once instead of consuming a retry.
                if (e instanceof InterruptedException) {
                    throw new FileTransferException("线程被打断");
                }
                // A blank, ERROR or OperateError status is also caught here and retried. The
                // fourth failure rethrows.
                if (errorTimes > 3) {
                    log.error("查询session是否完成状态异常:{},sessionId:{}", e.getMessage(), id);
                    throw new FileTransferException("查询session状态异常:" + e.getMessage(), e);
                } else {
                    errorTimes++;
                    log.error("第{}次查询session是否完成状态异常:{},继续重试,sessionId:{}", errorTimes, e.getMessage(), id);
                }
            }
        }
    }


    /**
     * 3.进行操作，传递所有步骤信息
     *
     * @param address WPS服务地址
     * @param id      会话ID
     * @param param   操作参数
     */
    public void operate(String address, String id, Object param) {
        // The operate URL is formatted with the session id, and param is sent as the JSON body.
        // The session must already be processing, which the callers ensure through
        // queryMonitorProcessing first.
        String operateUrl = address + Const.WPSUrl.OPERATE_URL;
        if (log.isDebugEnabled()) {
            log.debug("开始进行操作转换-url:{},param:{}", String.format(operateUrl, id), JSON.toJSONString(param));
        }
        ResponseWrap execute = HttpUtils.post(String.format(operateUrl, id)).addJson(param).execute();
        if (log.isDebugEnabled()) {
            log.debug("操作返回状态码:{}", execute.getStatusCode());
        }
        // Only status 200 is accepted; any other code, including other 2xx codes, throws. The
        // response body is not inspected.
        if (200 != execute.getStatusCode()) {
            throw new FileTransferException("转换操作异常，返回状态码：" + execute.getStatusCode());
        }
    }


    /**
     * 4.根据sessionId查询当前操作状态
     *
     * @param address WPS服务地址
     * @param id      会话ID
     * @return 状态
     */
    public String queryMonitor(String address, String id) throws IOException {
        // The status URL is formatted with the session id. An IOException from the pooled GET
        // reaches the polling loops, which count it as a retryable failure.
        String monitorUrl = address + Const.WPSUrl.CHECK_STATUS;
        if (log.isDebugEnabled()) {
            log.debug("查询session状态-url:{}", String.format(monitorUrl, id));
        }
        String result = HttpConnectionPoolUtil.get(String.format(monitorUrl, id));
        if (log.isDebugEnabled()) {
            log.debug("查询session状态返回结果:{}", result);
        }
        // The session state is the "status" field of the JSON body. A missing field yields null,
        // which the polling loops treat as a blank status.
        JSONObject res = JSONObject.parseObject(result);
        return res.getString("status");
    }


    /**
     * 5.根据sessionId获取转换后文件的地址
     *
     * @param address WPS服务地址
     * @param id      会话ID
     * @return 文件地址
     */
    public String getContentAddress(String address, String id) {
        // Returns the result location as the "address" inside the "location" object of the JSON
        // response, as opposed to getContent, which returns the bytes.
        String contentUrl = address + Const.WPSUrl.QUERY_COENTENT;
        if (log.isDebugEnabled()) {
            log.debug("开始获取转换后的内容-url:{}", String.format(contentUrl, id));
        }
        ResponseWrap responseWrap = HttpUtils.get(String.format(contentUrl, id)).execute();
        if (log.isDebugEnabled()) {
            log.debug("转换后的返回结果:{}", responseWrap.getString());
        }
        JSONObject jsonObject = JSONObject.parseObject(responseWrap.getString());
        return jsonObject.getJSONObject("location").getString("address");
    }

    /**
     * The steps run in a required order: session, wait for processing, operate, wait for
     * completed, fetch. The final throw is reached only when a poll returns false because the
     * interrupt flag was set. Other failures throw from inside the steps.
     */
    @Override
    public String fileTransferAddress(String fileId, String address, FileExtensionEnum fileExtensionEnum,
                                      String fileAddress, String appId, String appSecret, OperateEnum... operateEnums) {
        String sessionId = createSession(address, fileExtensionEnum.getFileExtension(), fileAddress, appId);
        boolean isProcessing = queryMonitorProcessing(address, sessionId);
        if (isProcessing) {
            operate(address, sessionId, getOperateParam(operateEnums));
            if (queryMonitorCompleted(address, sessionId)) {
                return getContentAddress(address, sessionId);
            }
        }
        throw new FileTransferException("查询状态异常，查询超时");
    }

    /**
     * Same sequence as the address variant, but the session is created by uploading bytes.
     */
    @Override
    public String fileTransferAddress(String fileId, String address, FileExtensionEnum fileExtensionEnum, byte[] bytes,
                                      String appId, String appSecret, OperateEnum... operateEnums) {
        String id = createSession(address, fileExtensionEnum.getFileExtension(), bytes, appId);

        boolean isProcessing = queryMonitorProcessing(address, id);
        if (isProcessing) {
            operate(address, id, getOperateParam(operateEnums));
            if (queryMonitorCompleted(address, id)) {
                return getContentAddress(address, id);
            }
        }
        throw new FileTransferException("查询状态异常，查询超时");
    }

    /**
     * V1 has no batch conversion, so this always throws.
     */
    @Override
    public List<OperateResult> multiFileTransfer(List<FileBean> files, WaterMarkBean waterMarkBean,
                                                 String address, String appId, String appSecret, OperateEnum... operateEnums) {
        throw new FileTransferException("WPS V1版本接口不支持批量转换操作");
    }

    /**
     * Always throws, for the same reason as multiFileTransfer.
     */
    @Override
    public String multiFileTransferCallBack(List<FileBean> files, WaterMarkBean waterMarkBean, String address,
                                            String callbackUrl, String appId, String appSecret, OperateEnum... operateEnums) {

        throw new FileTransferException("WPS V1版本接口不支持批量转换操作");
    }


    public byte[] getContent(String address, String id, long currentTime) {
        // The location_address=stream query parameter makes the converted content come back as the
        // response body, which is returned as bytes.
        String contentUrl = address + Const.WPSUrl.QUERY_COENTENT + "?location_address=stream";
        if (log.isDebugEnabled()) {
            log.debug("开始获取转换后的内容-url:{}", String.format(contentUrl, id));
        }
        ResponseWrap responseWrap = HttpUtils.get(String.format(contentUrl, id)).execute();
        if (log.isDebugEnabled()) {
            log.debug("转换后的字节数组长度:{} byte", responseWrap.getBytes().length);
        }

        // currentTime is used only for this debug timing. Integer division truncates, so 2500 ms
        // elapsed is logged as 2 s.
        if (log.isDebugEnabled()) {
            long endTime = System.currentTimeMillis();
            log.debug("转换耗时：{}s", (endTime - currentTime) / 1000);
        }
        return responseWrap.getBytes();
    }


    /**
     * The start time is taken before the session is created, so the logged duration covers the
     * upload, both polls, the operate call and the download.
     */
    @Override
    public byte[] fileTransfer(String fileId, String address, FileExtensionEnum fileExtensionEnum, String fileAddress,
                               String appId, String appSecret, OperateEnum... operateEnums) {
        long currentTime = System.currentTimeMillis();
        String sessionId = createSession(address, fileExtensionEnum.getFileExtension(), fileAddress, appId);
        if (queryMonitorProcessing(address, sessionId)) {
            operate(address, sessionId, getOperateParam(operateEnums));
            if (queryMonitorCompleted(address, sessionId)) {
                return getContent(address, sessionId, currentTime);
            }
        }
        throw new FileTransferException("查询状态异常，查询超时");
    }


    /**
     * Same sequence as the address variant of fileTransfer, starting from uploaded bytes.
     */
    @Override
    public byte[] fileTransfer(String fileId, String address, FileExtensionEnum fileExtensionEnum, byte[] bytes,
                               String appId, String appSecret, OperateEnum... operateEnums) {
        long currentTime = System.currentTimeMillis();
        String id = createSession(address, fileExtensionEnum.getFileExtension(), bytes, appId);
        boolean isProcessing = queryMonitorProcessing(address, id);
        if (isProcessing) {
            operate(address, id, getOperateParam(operateEnums));
            if (queryMonitorCompleted(address, id)) {
                return getContent(address, id, currentTime);
            }
        }
        throw new FileTransferException("查询状态异常，查询超时");
    }

    /**
     * 获取额外的操作参数信息，未指定操作时默认转换为PDF
     *
     * @return 操作参数
     */
    private OperateParam getOperateParam(OperateEnum... operateEnums) {
        // Each given operation becomes one Step in argument order, and duplicates are kept as
        // separate steps. A null or empty argument list falls back to a single PDF conversion
        // step.
        OperateParam operateParam = OperateParam.create();
        if (operateEnums != null && operateEnums.length > 0) {
            for (OperateEnum operateEnum : operateEnums) {
                operateParam.addStep(new Step(operateEnum.getOperate(), null));
            }
            return operateParam;
        }
        return operateParam.convertToPDFStep();
    }

}
