/*
 * Obtains a preview address for a document from a remote preview service, through one shared
 * instance that a nested holder class creates on first use. viewFile turns the caller's
 * ViewFileBean into a ViewReuqestBean with transferViewRequestParam and builds the request URL,
 * adding appid and signature when both are given. It then posts either a multipart form carrying
 * the file bytes or a JSON body naming the file's URL. The reply's code decides the outcome: 0
 * returns the path, 1 sends the whole request again after a wait, and any other code throws
 * FileTransferException. getViewUrl and pollingQueryViewAddress call each other to poll a status
 * URL with GET until the code leaves 1.
 */
package com.ralvalor.filetransfer.core.impl;

import com.alibaba.fastjson.JSON;
import com.ralvalor.filetransfer.bean.ViewFileBean;
import com.ralvalor.filetransfer.bean.ViewFileInfo;
import com.ralvalor.filetransfer.bean.ViewResult;
import com.ralvalor.filetransfer.bean.ViewReuqestBean;
import com.ralvalor.filetransfer.constant.Const;
import com.ralvalor.filetransfer.core.XViewInterface;
import com.ralvalor.filetransfer.exception.FileTransferException;
import com.ralvalor.filetransfer.util.HttpConnectionPoolUtil;
import com.ralvalor.filetransfer.util.SignatureUtil;
import com.ralvalor.framework.commons.utils.http.HttpUtils;
import com.ralvalor.framework.commons.utils.http.ResponseWrap;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.entity.ContentType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * wps2视图类型文件预览
 *
 */
public class WpsFileView implements XViewInterface {

    private final static Logger log = LoggerFactory.getLogger(WpsFileView.class);

    /**
     * Only getInstance hands out objects, and the class has no instance fields, so the one shared
     * object carries no state between calls.
     */
    private WpsFileView() {
    }

    /**
     * The JVM initializes Instance once, on the first call here, and serializes class
     * initialization, so every caller gets the same object without locking.
     */
    public static WpsFileView getInstance() {
        return Instance.instance;
    }

    private static class Instance {
        private static final WpsFileView instance = new WpsFileView();
    }

    /**
     * 文件预览
     *
     * @param viewFileBean
     * @return
     */
    @Override
    public String viewFile(ViewFileBean viewFileBean, String address, String appId, String appSecret) {
        // 线程被打断，抛出异常
        if (Thread.currentThread().isInterrupted()) {
            // The interrupt flag stays set for the caller. This check also ends the code 1
            // recursion when the caller's timeout cancels the task.
            throw new FileTransferException("线程被打断");
        }
        // Each recursive retry takes its own start time, so the duration logged on code 0 covers
        // only the last request, not the whole wait.
        long startTime = System.currentTimeMillis();
        // 参数对象
        ViewReuqestBean viewReuqestBean = transferViewRequestParam(viewFileBean);
        //请求URL
        String url = address + Const.WPSUrl.VIEW_FILE + "?showcomments=" + viewFileBean.isShowComments();
        //可选参数 APP_SECRET 用于接口级数据签名校验
        if (StringUtils.isNotBlank(appId) && StringUtils.isNotBlank(appSecret)) {
            // The signed map holds only showcomments, with the same string value as the query, so
            // the signature covers that one parameter; appid and signature are appended after it
            // and are left out when either appId or appSecret is blank.
            Map<String, String> param = new HashMap<>();
            param.put("showcomments", String.valueOf(viewFileBean.isShowComments()));
            String signature = SignatureUtil.getSignature(param, appId, appSecret);
            url = url + "&appid=" + appId + "&signature=" + signature;
        }

        // The guard keeps the JSON serialization of the request off the normal path when debug
        // logging is off.
        if (log.isDebugEnabled()) {
            log.debug("\u6587\u4ef6\u9884\u89c8\u8bf7\u6c42\u5730\u5740\uff1a{}", url);
            log.debug("\u6587\u4ef6\u9884\u89c8\u8bf7\u6c42\u53c2\u6570\uff1a{}", JSON.toJSONString(viewReuqestBean));
        }
        ResponseWrap execute;

        // 判断是否为本地文件，本地文件以表单方式上传文件内容
        if (viewFileBean.isLocalFile()) {
            execute = HttpUtils.post(url)
                    .newForm()
                    .addParamter("fileInfo", JSON.toJSONString(viewReuqestBean))
                    .addParamter("file", viewFileBean.getBytes(), ContentType.APPLICATION_OCTET_STREAM, viewFileBean.getFileName())
                    .execute();
        } else {
            execute = HttpUtils
                    .post(url)
                    .addJson(viewReuqestBean)
                    .execute();
        }
        // 状态码不为200，为异常, 抛出异常
        if (200 != execute.getStatusCode()) {
            throw new FileTransferException("\u83b7\u53d6\u9884\u89c8\u5730\u5740\u5931\u8d25\uff0c\u8fd4\u56de\u72b6\u6001\u7801\u5f02\u5e38\uff1a" + execute.getStatusCode());
        }
        String result = execute.getString();

        // A blank body throws here, so JSON parsing never sees empty input.
        if (StringUtils.isBlank(result)) {
            throw new FileTransferException("\u83b7\u53d6\u9884\u89c8\u5730\u5740\u5931\u8d25\uff0c\u8fd4\u56de\u7ed3\u679c\u4e3a\u7a7a");
        }
        if (log.isDebugEnabled()) {
            log.debug("\u83b7\u53d6\u9884\u89c8\u5730\u5740\u8fd4\u56de\u7ed3\u679c\uff1a{}", result);
        }
        ViewResult viewResult = JSON.parseObject(result, ViewResult.class);
        // 如果结果为0代表转换成功, 返回地址， 为1代表任务正在执行，重新请求
        if (0 == viewResult.getCode()) {
            if (log.isDebugEnabled()) {
                log.debug("\u672c\u6b21\u9884\u89c8\u8017\u65f6\uff1a{}ms", System.currentTimeMillis() - startTime);
            }
            return viewResult.getPath();
        } else if (1 == viewResult.getCode()) {
            // Code 1 means the task is still running: the same request is sent again by recursion
            // after the wait the service returned, at least 100 ms. An interrupt during the wait
            // is kept, so the recursive call ends at the check above.
            try {
                TimeUnit.MILLISECONDS.sleep(Math.max(viewResult.getWait(), 100L));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // Each retry repeats everything from the interrupt check down, including a new
            // signature and, for a local file, uploading the bytes again, and it adds a stack
            // frame; the loop ends only on a different code, a failure or an interrupt.
            return viewFile(viewFileBean, address, appId, appSecret);
        } else {
            throw new FileTransferException("\u6839\u636e\u8fdc\u7a0b\u6587\u4ef6\u65b9\u5f0f\u83b7\u53d6\u9884\u89c8\u5730\u5740\u5931\u8d25\uff0c\u8fd4\u56decode\uff1a" + viewResult.getCode() + "message\uff1a" + viewResult.getMsg());
        }
    }

    /**
     * 根据状态获取预览地址
     *
     * @param viewResult
     * @param startTime
     * @param statusUrl
     * @return
     * @throws InterruptedException
     */
    private String getViewUrl(ViewResult viewResult, long startTime, String statusUrl) throws InterruptedException {

        // 如果结果为0代表转换成功, 返回地址， 为1代表任务正在执行，进行轮询任务
        if (0 == viewResult.getCode()) {
            if (log.isDebugEnabled()) {
                log.debug("\u672c\u6b21\u9884\u89c8\u8017\u65f6\uff1a{}ms", System.currentTimeMillis() - startTime);
            }
            return viewResult.getPath();
        } else if (1 == viewResult.getCode()) {
            // Unlike viewFile, code 1 here polls statusUrl rather than resending the request, and
            // startTime passes through unchanged, so the duration logged on code 0 spans all
            // polls.
            return pollingQueryViewAddress(viewResult, startTime, statusUrl);
        } else {
            throw new FileTransferException("\u6839\u636e\u8fdc\u7a0b\u6587\u4ef6\u65b9\u5f0f\u83b7\u53d6\u9884\u89c8\u5730\u5740\u5931\u8d25\uff0c\u8fd4\u56decode\uff1a" + viewResult.getCode() + "message\uff1a" + viewResult.getMsg());
        }
    }

    /**
     * 构建预览请求参数
     *
     * @param viewFileBean
     * @return
     */
    private ViewReuqestBean transferViewRequestParam(ViewFileBean viewFileBean) {
        // The password goes on the outer bean and everything else on fileInfo3rd; url is set only
        // for a remote file.
        ViewReuqestBean viewReuqestBean = new ViewReuqestBean();
        viewReuqestBean.setPassword(viewFileBean.getFilePwd());
        ViewFileInfo viewFileInfo = new ViewFileInfo();
        viewFileInfo.setUniqueId(viewFileBean.getFileId());

        if (viewFileBean.isLocalFile()) {
            viewFileInfo.setGetFileWay("localfile");
        } else {
            viewFileInfo.setGetFileWay("download");
            viewFileInfo.setUrl(viewFileBean.getFileUrl());
        }

        viewFileInfo.setFname(viewFileBean.getFileName());
        viewFileInfo.setSize(viewFileBean.getFileSize());
        viewFileInfo.setDownloadheader(viewFileBean.getFileDownloadHeader());
        viewFileInfo.setEnableCopy(viewFileBean.isEnableCopy());
        viewFileInfo.setEnablePrint(viewFileBean.isEnablePrint());
        viewFileInfo.setWatermark(viewFileBean.getWatermark());
        viewFileInfo.setWatermarkSetting(viewFileBean.getWatermarkSetting());
        viewFileInfo.setWatermarkType(viewFileBean.getWatermarkType());
        viewReuqestBean.setFileInfo3rd(viewFileInfo);
        return viewReuqestBean;
    }

    /**
     * 轮询查看任务执行状态
     *
     * @param viewResult
     * @param startTime
     * @param statusUrl
     * @return
     * @throws InterruptedException
     */
    private String pollingQueryViewAddress(ViewResult viewResult, long startTime, String statusUrl) throws InterruptedException {
        // 根据返回的等待时间进行轮询获取地址
        TimeUnit.MILLISECONDS.sleep(viewResult.getWait());
        // The wait above has no floor: TimeUnit.sleep returns at once for zero or less, and an
        // interrupt during it propagates as InterruptedException. Each poll adds two stack frames
        // through getViewUrl.
        Map<String, String> map = new HashMap<>();
        map.put("x-wps-host-replacement","out");
        String result = HttpConnectionPoolUtil.get(statusUrl, map);
        if (log.isDebugEnabled()) {
            log.debug("\u83b7\u53d6\u9884\u89c8\u5730\u5740\u8fd4\u56de\u7ed3\u679c\uff1a{}", result);
        }
        if (StringUtils.isBlank(result)) {
            throw new FileTransferException("\u8f6e\u8be2\u83b7\u53d6\u9884\u89c8\u5730\u5740\u5931\u8d25\uff0c\u8fd4\u56de\u7ed3\u679c\u4e3a\u7a7a");
        }
        ViewResult queryResult = JSON.parseObject(result, ViewResult.class);
        return getViewUrl(queryResult, startTime, statusUrl);
    }


}
