package com.ralvalor.filetransfer.core;

import com.ralvalor.filetransfer.bean.ViewFileBean;

/**
 * @ClassName: XViewInterface
 */
public interface XViewInterface {
    /**
     * 查看文档
     */
    public String viewFile(ViewFileBean viewFileBean, String address, String appId, String appSecret);
}
