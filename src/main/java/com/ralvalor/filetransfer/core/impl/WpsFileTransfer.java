/*
 * Drives a document conversion on a remote WPS server over HTTP and returns the result as bytes or
 * as an address. Each public transfer method follows the same order: create a session by uploading
 * content or a source address and read back its id, poll the status until PROCESSING, post the
 * operation steps, poll until COMPLETED, then fetch the output. Every call after session creation
 * needs that id, which is put into the server URL templates with String.format. One shared
 * instance is handed out through a lazy holder, and it keeps no per-call state beyond its logger.
 */
package com.ralvalor.filetransfer.core.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.filetransfer.bean.Location;
import com.ralvalor.filetransfer.bean.OperateParam;
import com.ralvalor.filetransfer.bean.Step;
import com.ralvalor.filetransfer.bean.UploadBean;
import com.ralvalor.filetransfer.constant.Const;
import com.ralvalor.filetransfer.core.TransferInterface;
import com.ralvalor.filetransfer.enums.FileExtensionEnum;
import com.ralvalor.filetransfer.enums.OperateEnum;
import com.ralvalor.filetransfer.enums.OperateStatusEnum;
import com.ralvalor.filetransfer.exception.FileTransferException;
import com.ralvalor.filetransfer.util.FileUtil;
import com.ralvalor.filetransfer.util.HttpUtil;
import com.ralvalor.framework.commons.utils.http.HttpUtils;
import com.ralvalor.framework.commons.utils.http.ResponseWrap;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.message.BasicHeader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * WpsFileTransfer
 * <p>
 *     实现WPS转换流程
 * </p>
 *
 */
public class WpsFileTransfer implements TransferInterface {
    private final Logger log = LoggerFactory.getLogger(WpsFileTransfer.class);

    /**
     * Private so that callers can reach the class only through getInstance.
     */
    private WpsFileTransfer(){}

    /**
     * Holder idiom: the JVM creates the instance the first time getInstance touches this class,
     * and class initialization makes that creation happen once, even across threads.
     */
    private static class Instance{
        private static final WpsFileTransfer instance = new WpsFileTransfer();
    }

    public static WpsFileTransfer getInstance(){
        return Instance.instance;
    }

    /**
     * Registers a source by address: the body is a JSON UploadBean whose location holds
     * fileAddress, so the server fetches the file itself. The extension fills the %s placeholder
     * only at format time, after appId has already been appended to the template.
     */
    public String createSession(String wpsServer,String fileExtension,String fileAddress,String appId){
        String url = wpsServer+Const.WPSUrl.UPLOAD_URL_V1+"?file_extension=%s;";
        if(StringUtils.isNotBlank(appId)){
            url += "&appid="+appId;
        }
        UploadBean bean = new UploadBean();
        Location location = new Location();
        location.setAddress(fileAddress);
        bean.setLocation(location);

        if(log.isDebugEnabled()){
            log.debug("创建session请求地址:{},param:{}",String.format(url,fileExtension),JSON.toJSONString(bean));
        }

        String result = HttpUtil.post(String.format(url,fileExtension))
                .header(new BasicHeader("Content-Type","application/json"))
                .bodyString(JSON.toJSONString(bean))
                .execute()
                .respBodyString();

        return checkResult(result);
    }

    /**
     * Reads the whole file into memory, then uploads it through the byte-array overload.
     */
    public String createSession(String wpsServer,String fileExtension,File file,String appId) {
        return createSession(wpsServer, fileExtension, FileUtil.getBytesByFile(file), appId);
    }

    /**
     * Uploads the raw bytes as application/octet-stream to the same upload URL the address
     * overload uses, and gets the session id from checkResult just as that overload does.
     */
    public String createSession(String wpsServer,String fileExtension,byte[] content,String appId){
        String url = wpsServer+Const.WPSUrl.UPLOAD_URL_V1+"?file_extension=%s;";
        if(StringUtils.isNotBlank(appId)){
            url += "&appid="+appId;
        }

        if(log.isDebugEnabled()){
            log.debug("创建session请求地址:{}",String.format(url,fileExtension));
        }

        ResponseWrap res = HttpUtils.post(String.format(url,fileExtension))
                .addHeader("Content-Type","application/octet-stream")
                .addBytes(content)
                .execute();

        return checkResult(res.getString());
    }

    /**
     * Shared by the address and byte-array createSession overloads: pulls the id field from the
     * JSON reply. A missing or blank id becomes a FileTransferException, so callers never receive
     * a blank session id.
     */
    private String checkResult(String result){
        if(log.isDebugEnabled()){
            log.debug("创建session返回结果:{}",result);
        }
        JSONObject resultObj = JSONObject.parseObject(result);

        String id = resultObj.getString("id");
        if(StringUtils.isBlank(id)){
            log.error("创建session失败，未返回文件ID");
            throw new FileTransferException("创建session失败，未返回文件ID");
        }
        return id;
    }


    /**
     * Waits until the new session reports PROCESSING, the state it must reach before operate posts
     * steps. Returns true on that status, and false when the thread is interrupted, either before
     * a poll or during the sleep.
     */
    public boolean queryMonitorProcessing(final String wpsServer,String id){
        int errorTimes = 1, queryTimes = 1;
        while (!Thread.currentThread().isInterrupted()) {
            // The blank and ERROR checks throw inside this try, so they count as retries like
            // network errors. The loop gives up on the fourth exception: errorTimes goes 1→2→3→4,
            // then throws. A retry skips the sleep and does not advance queryTimes.
            try {
                String status = queryMonitor(wpsServer, id);
                if (StringUtils.isBlank(status)) {
                    log.error("检测session状态异常，返回结果为空");
                    throw new FileTransferException("检测session状态异常，返回结果为空");
                }
                // Only ERROR fails here; the OperateError status is checked only by
                // queryMonitorCompleted.
                if (OperateStatusEnum.ERROR.getStatus().equals(status)) {
                    log.error("检测session状态异常：{}", status);
                    throw new FileTransferException("检测session状态异常：" + status);
                }
                // Any other non-blank status keeps polling until the thread is interrupted, as the
                // caller's timeout does; then this returns false and the caller throws its timeout.
                if (OperateStatusEnum.PROCESSING.getStatus().equals(status)) {
                    return true;
                }
                if (log.isDebugEnabled()) {
                    log.debug("queryMonitorProcessing get 结果为:{} 等待下次继续转换", status);
                }
                //查询间隔随查询次数递减，最小为1ms
                long thInterval = 100 / queryTimes <= 1 ? 1 :100/ queryTimes;
                if(log.isDebugEnabled()){
                    log.debug("queryMonitorProcessing 线程休眠:{} ms", thInterval);
                }
                TimeUnit.MILLISECONDS.sleep(thInterval);
                queryTimes++;
            } catch (Exception e) {
                // Sleep throws InterruptedException and clears the interrupt flag, so the loop
                // condition would not see the interrupt; returning here is what ends the loop.
                if (e instanceof InterruptedException) {
                    return false;
                }
                if(errorTimes<=3) {
                    errorTimes++;
                    log.error("第{}次查询session状态异常:{},继续重试", errorTimes, e.getMessage());
                } else {
                    log.error("查询session状态异常次数为:3 ，", e);
                    throw new FileTransferException("查询session状态异常:" + e.getMessage(), e);
                }
            }
        }
        return false;
    }

    /**
     * Second wait, run after operate: succeeds only on COMPLETED and, unlike the processing wait,
     * also treats the OperateError status as a failure. The polling interval and its decrease
     * match queryMonitorProcessing.
     */
    public boolean queryMonitorCompleted(final String wpsServer,String id){
        int errorTimes =1 ,queryTimes=1;
        while (!Thread.currentThread().isInterrupted()) {
            // Same retry and interrupt rules as queryMonitorProcessing: three exceptions are
            // tolerated and the fourth is rethrown.
            try {
                String status = queryMonitor(wpsServer, id);
                if (StringUtils.isBlank(status)) {
                    log.error("检测session状态异常，返回结果为空");
                    throw new FileTransferException("检测session状态异常，返回结果为空");
                }
                if(OperateStatusEnum.ERROR.getStatus().equals(status)
                        || OperateStatusEnum.OperateError.getStatus().equals(status)){
                    log.error("检测session状态异常：{}",status);
                    throw new FileTransferException("检测session状态异常:" + status);
                }
                if (OperateStatusEnum.COMPLETED.getStatus().equals(status)) {
                    return true;
                }
                if (log.isDebugEnabled()) {
                    log.debug("queryMonitorCompleted get 结果为:{} 等待下次继续转换", status);
                }
                //查询间隔随查询次数递减，最小为1ms
                long thInterval = 100 / queryTimes <= 1 ? 1 :100/ queryTimes;
                if(log.isDebugEnabled()){
                    log.debug("queryMonitorCompleted 线程休眠:{} ms", thInterval);
                }
                TimeUnit.MILLISECONDS.sleep(thInterval);
                queryTimes++;
            } catch (Exception e) {
                if (e instanceof InterruptedException) {
                    return false;
                }
                if(errorTimes<=3) {
                    errorTimes++;
                    log.error("第{}次查询session是否完成状态异常:{},继续重试", errorTimes, e.getMessage());
                } else {
                    log.error("查询session是否完成状态异常:{}", e.getMessage());
                    throw new FileTransferException("查询session状态异常:" + e.getMessage(), e);
                }
            }
        }
        return false;
    }

    /**
     * Posts the step list as JSON to the operate endpoint for this session. Only HTTP 200 counts
     * as accepted; the body is not read, so progress is observed afterwards through
     * queryMonitorCompleted.
     */
    public void operate(String wpsServer,String id,Object param){
        String url = wpsServer+Const.WPSUrl.OPERATE_URL;

        if(log.isDebugEnabled()){
            log.debug("开始进行操作转换-url:{},param:{}",String.format(url,id),JSON.toJSONString(param));
        }
        ResponseWrap res = HttpUtils.post(String.format(url,id))
                .addJson(param)
                .execute();

        if(log.isDebugEnabled()){
            log.debug("操作返回状态码:{}",res.getStatusCode());
        }
        if(200 != res.getStatusCode()){
            throw new FileTransferException("转换操作异常，返回状态码："+res.getStatusCode());
        }
    }

    /**
     * 查询session中处理状态
     * @param wpsServer wps服务器地址
     * @param id sessionId
     * @return session当前执行状态
     */
    public String queryMonitor(String wpsServer,String id){
        String url = wpsServer+Const.WPSUrl.CHECK_STATUS;
        if(log.isDebugEnabled()){
            log.debug("查询session状态-url:{}",String.format(url,id));
        }
        ResponseWrap res = HttpUtils.get(String.format(url, id))
                .execute();
        if(log.isDebugEnabled()){
            log.debug("查询session状态返回结果:{}",res.getString());
        }
        JSONObject resultObj = JSONObject.parseObject(res.getString());
        // Yields null when the reply has no status field; both polling loops treat that like a
        // blank status and count it as an error.
        return resultObj.getString("status");
    }

    /**
     * Reads where the converted output is stored instead of its bytes; the address sits under
     * location.address in the JSON reply.
     */
    public String getContentAddress(String wpsServer,String id){
        String url = wpsServer+Const.WPSUrl.QUERY_COENTENT;

        if(log.isDebugEnabled()){
            log.debug("开始获取转换后的内容-url:{}",String.format(url,id));
        }

        ResponseWrap res = HttpUtils.
                get(String.format(url, id))
                .execute();

        if(log.isDebugEnabled()){
            log.debug("转换后的返回结果:{}",res.getString());
        }
        JSONObject resultObj = JSONObject.parseObject(res.getString());
        return resultObj.getJSONObject("location").getString("address");
    }
    @Override
    public String fileTransferAddress(String wpsServer, FileExtensionEnum extensionEnum, String fileAddress,String appId, OperateEnum... steps) {
        // A false from either wait means the thread was interrupted, and control falls through to
        // the timeout exception below; errors inside the waits surface as their own exceptions.
        String id = createSession(wpsServer, extensionEnum.getFileExtension(), fileAddress, appId);
        boolean isProcessing = queryMonitorProcessing(wpsServer, id);
        if(isProcessing){
            operate(wpsServer, id, getOperateParam(steps));
            if(queryMonitorCompleted(wpsServer, id)) {
                return getContentAddress(wpsServer, id);
            }
        }
        throw new FileTransferException("查询状态异常，查询超时");
    }

    @Override
    public String fileTransferAddress(String wpsServer, FileExtensionEnum extensionEnum, byte[] content,String appId, OperateEnum... steps) {
        // Same sequence as the address variant, starting from bytes uploaded in the request body.
        String id = createSession(wpsServer, extensionEnum.getFileExtension(), content, appId);
        boolean isProcessing = queryMonitorProcessing(wpsServer, id);
        if(isProcessing) {
            operate(wpsServer, id, getOperateParam(steps));
            if(queryMonitorCompleted(wpsServer, id)) {
                return getContentAddress(wpsServer, id);
            }
        }
        throw new FileTransferException("查询状态异常，查询超时");
    }

    /**
     * Asks for the output as a stream through location_address=stream, so the reply body itself is
     * the converted file. currentTime is the caller's start stamp and is used only for the debug
     * timing log.
     */
    public byte[] getContent(String wpsServer,String id,long currentTime){
        String url = wpsServer+Const.WPSUrl.QUERY_COENTENT+"?location_address=stream";

        if(log.isDebugEnabled()){
            log.debug("开始获取转换后的内容-url:{}",String.format(url,id));
        }

        ResponseWrap res = HttpUtils.get(String.format(url,id))
                .execute();

        if(log.isDebugEnabled()){
            log.debug("转换后的字节数组长度:{} byte",res.getBytes().length);
        }

        if(log.isDebugEnabled()){
            long endTime = System.currentTimeMillis();
            // Whole seconds by integer division: 2500 ms elapsed logs as 2s, and anything under
            // 1000 ms logs as 0s.
            log.debug("转换耗时：{}s",(endTime-currentTime)/1000);
        }

        return res.getBytes();
    }

    @Override
    public byte[] fileTransfer(String wpsServer, FileExtensionEnum extensionEnum, String fileAddress,String appId, OperateEnum... steps) {
        // Taken before session creation, so the logged duration covers the upload, both waits and
        // the download.
        long currentTime = System.currentTimeMillis();

        String id = createSession(wpsServer, extensionEnum.getFileExtension(), fileAddress, appId);
        boolean isProcessing = queryMonitorProcessing(wpsServer, id);
        if(isProcessing){
            operate(wpsServer, id, getOperateParam(steps));
            if(queryMonitorCompleted(wpsServer, id)){
                return getContent(wpsServer, id, currentTime);
            }
        }

        throw new FileTransferException("查询状态异常，查询超时");
    }

    @Override
    public byte[] fileTransfer(String wpsServer, FileExtensionEnum extensionEnum, byte[] content,String appId, OperateEnum... steps) {
        // Same flow as the address overload, with the source sent as bytes; the start stamp again
        // covers the whole run.
        long currentTime = System.currentTimeMillis();
        String id = createSession(wpsServer, extensionEnum.getFileExtension(), content, appId);
        boolean isProcessing = queryMonitorProcessing(wpsServer, id);
        if(isProcessing){
            operate(wpsServer, id, getOperateParam(steps));
            if(queryMonitorCompleted(wpsServer, id)){
                return getContent(wpsServer, id,currentTime);
            }
        }
        throw new FileTransferException("查询状态异常，查询超时");
    }

    /**
     * Builds the JSON body for operate. A null or empty step array yields the default PDF
     * conversion; otherwise each enum becomes one Step in the given order with a null second
     * argument, so two enums produce a two-step list.
     */
    private OperateParam getOperateParam(OperateEnum... steps){
        OperateParam param = OperateParam.create();

        if(steps == null || steps.length<=0){
            //默认转换为pdf
            return param.convertToPDFStep();
        }
        //具体步骤
        for(OperateEnum operateEnum :steps){
            param.addStep(new Step(operateEnum.getOperate(),null));
        }
        return param;
    }
}
