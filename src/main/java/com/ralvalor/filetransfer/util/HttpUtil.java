/*
 * Builds one HTTP POST by chained calls, sends it, and keeps the response body for reading
 * afterwards. post creates the request, header and bodyString change it in place, execute sends it
 * and stores the body, and respBodyString returns that body, which is null if execute has not yet
 * succeeded.
 */
package com.ralvalor.filetransfer.util;

import com.ralvalor.filetransfer.exception.FileTransferException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.http.Header;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * function:链式HTTP请求，HttpUtil.post(url).header(..).bodyString(..).execute().respBodyString()
 */
public class HttpUtil {

    private final HttpPost request;

    /**
     * 响应内容
     */
    private String respBody;

    /**
     * Private, so instances come only from post.
     */
    private HttpUtil(HttpPost request) {
        this.request = request;
    }

    public static HttpUtil post(String url) {
        return new HttpUtil(new HttpPost(url));
    }

    public HttpUtil header(Header header) {
        // Each call adds one more header, and repeated names are all sent.
        request.addHeader(header);
        return this;
    }

    public HttpUtil bodyString(String body) {
        // Replaces any earlier body; the text is encoded as UTF-8 and StringEntity labels it
        // text/plain.
        request.setEntity(new StringEntity(body, StandardCharsets.UTF_8));
        return this;
    }

    /**
     * Sends the request and keeps the response body, whatever the status code.
     */
    public HttpUtil execute() {
        // A new default client is built and closed on every execute, so no connections are shared
        // between calls, unlike HttpConnectionPoolUtil.
        try (CloseableHttpClient client = HttpClients.createDefault();
             CloseableHttpResponse response = client.execute(request)) {
            // Read before the response and client close; UTF-8 applies only when the response
            // names no charset.
            respBody = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
            return this;
        } catch (IOException e) {
            // On an I/O failure respBody keeps its earlier value and the message names the request
            // URI.
            throw new FileTransferException("请求失败：" + request.getURI(), e);
        }
    }

    public String respBodyString() {
        return respBody;
    }
}
