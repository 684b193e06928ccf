/*
 * Sends GET requests through one pooled Apache HttpClient shared by every caller in the JVM and
 * returns each body as a string. The client is built once in the static initializer and kept for
 * the JVM's lifetime, so repeated calls such as polls reuse connections.
 */
package com.ralvalor.filetransfer.util;

import com.ralvalor.filetransfer.exception.FileTransferException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

/**
 * function:连接池方式的GET请求，用于轮询查询
 */
public class HttpConnectionPoolUtil {

    private static final CloseableHttpClient CLIENT;

    static {
        PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager();
        // At most 200 open connections in all and 50 per route; a 51st concurrent request to one
        // host waits for a connection to free up.
        manager.setMaxTotal(200);
        manager.setDefaultMaxPerRoute(50);
        CLIENT = HttpClients.custom().setConnectionManager(manager).build();
    }

    private HttpConnectionPoolUtil() {
    }

    public static String get(String url) {
        // The same as the two-argument form with no extra headers.
        return get(url, Collections.<String, String>emptyMap());
    }

    /**
     * Returns the response body as a String, whatever the status code.
     */
    public static String get(String url, Map<String, String> headers) {
        HttpGet get = new HttpGet(url);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // addHeader adds rather than replaces, so each map entry becomes its own header line.
            get.addHeader(header.getKey(), header.getValue());
        }
        // try-with-resources closes the response after the body is read, which returns its
        // connection to the pool.
        try (CloseableHttpResponse response = CLIENT.execute(get)) {
            // UTF-8 is used only when the response names no charset of its own.
            return EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Only I/O failures become exceptions; the URL goes into the message.
            throw new FileTransferException("请求失败：" + url, e);
        }
    }
}
