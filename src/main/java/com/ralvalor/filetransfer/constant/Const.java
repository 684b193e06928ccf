/*
 * Holds the shared constants for talking to the WPS conversion service: request paths for the 1.0
 * and 2.0 APIs and the numeric source-type codes.
 */
package com.ralvalor.filetransfer.constant;

/**
 * @ClassName: Const
 * @Package: com.ralvalor.filetransfer.constant
 */
public interface Const {
    /**
     * Relative request paths, each starting with a slash. Entries containing %s must have that
     * slot filled, for example with String.format, before use. DELAY_SESSION and DESTORY_SESSION
     * hold the same text, so the path alone does not tell them apart. VIEW_FILE is the only path
     * outside the /api prefix.
     */
    interface WPSUrl {
        /**
         * WPS 1.0轉換請求地址
         */
        String UPLOAD_URL_V1 = "/api/v1/cps/sessions";
        /**
         * WPS 2.0 轉換請求地址
         */
        String UPLOAD_URL_V2 = "/api/v2/cps/sessions";
        /**
         * WPS 1.0 一鍵轉換中查詢的URL
         */
        String OPERATE_URL = "/api/v1/cps/sessions/%s/operate";
        /**
         * 文件轉換查詢的URL
         */
        String CHECK_STATUS = "/api/v1/cps/sessions/%s/monitor";
        /**
         * WPS 1.0 查詢轉換後的文件
         */
        String QUERY_COENTENT = "/api/v1/cps/sessions/%s/content";
        /**
         * 延長轉換緩存的時間
         */
        String DELAY_SESSION = "/api/v1/cps/sessions/%s";
        /**
         * WPS 1.0 銷毀中轉服務器中被轉換的緩存文件
         */
        String DESTORY_SESSION = "/api/v1/cps/sessions/%s";
        /**
         * WPS 2.0查询结果请求地址
         */
        String GET_RESULTS = "/api/v2/cps/getResults";
        /**
         * WPS 2.0转换请求地址
         */
        String CONVERT = "/api/v2/cps/convert";
        /**
         * WPS 2.0合并请求地址
         */
        String MERGE = "/api/v2/cps/merge";
        /**
         * WPS 2.0添加水印请求地址
         */
        String WATER_MARK = "/api/v2/cps/watermark";
        /**
         * WPS 2.0删除文档批注请求地址
         */
        String DELETE_COMMENTS = "/api/v2/cps/deleteComments";
        /**
         * WPS 2.0删除文档痕迹请求地址
         */
        String OP_REVISIONS = "/api/v2/cps/opRevisions";
        /**
         * WPS 2.0填充文档模板请求地址
         */
        String FILL_TEMPLETE = "/api/v2/cps/fillTemplate";
        /**
         * WPS 2.0多项文件操作请求地址
         */
        String MULTI_OPERATE = "/api/v2/cps/multiOperate";
        /**
         * WPS 文件查看地址
         */
        String VIEW_FILE = "/v2/view";
    }

    /**
     * Source-type codes kept as plain ints: 2 marks a remote source and 3 a byte-stream source, as
     * their own comments state.
     */
    interface WPSConstants {

        /**
         * 源类型（远程）
         */
        int SOURCE_TYPE_REMOTE = 2;
        /**
         * 源类型（字节流）
         */
        int SOURCE_TYPE_BYTES = 3;
    }
}
