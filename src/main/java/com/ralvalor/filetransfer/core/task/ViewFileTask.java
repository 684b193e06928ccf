/*
 * A Callable that fetches a preview address: call asks FileTransferFactory for the engine it maps
 * to TypeEnum.WPSV2 and returns that engine's viewFile result, with no checks of its own.
 */
package com.ralvalor.filetransfer.core.task;

import com.ralvalor.filetransfer.bean.ViewFileBean;
import com.ralvalor.filetransfer.core.FileTransferFactory;
import com.ralvalor.filetransfer.core.XViewInterface;
import com.ralvalor.filetransfer.enums.TypeEnum;

import java.util.concurrent.Callable;

/**
 * 文件预览任务
 *
 */
public class ViewFileTask implements Callable<String> {
    // 参数对象
    private ViewFileBean viewFileBean;
    // 预览服务地址
    private String address;
    // 密钥
    private String appSecret;
    // 应用id
    private String appId;
    /**
     * The constructor takes appSecret before appId, while call passes appId before appSecret to
     * viewFile; keep both orders in mind when adding parameters.
     */
    public ViewFileTask(ViewFileBean viewFileBean, String address, String appSecret, String appId) {
        this.viewFileBean = viewFileBean;
        this.address = address;
        this.appSecret = appSecret;
        this.appId = appId;
    }

    public ViewFileBean getViewFileBean() {
        return viewFileBean;
    }

    public void setViewFileBean(ViewFileBean viewFileBean) {
        this.viewFileBean = viewFileBean;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * The engine is fixed to WPSV2 whatever viewFileBean holds, and any exception from viewFile
     * passes out of call unchanged; when the task runs through an executor, it arrives wrapped in
     * ExecutionException from Future.get.
     */
    @Override
    public String call() throws Exception {
        XViewInterface xViewInterface = FileTransferFactory.getViewFileEngine(TypeEnum.WPSV2);
        return xViewInterface.viewFile(viewFileBean, address, appId, appSecret);
    }
}
