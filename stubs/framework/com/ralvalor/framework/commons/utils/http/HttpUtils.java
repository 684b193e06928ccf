/*
 * Stand-in for the maker's framework HTTP helper, which no registry serves: a small working
 * replacement written from this library's calls, handing the work to Apache HttpClient and httpmime.
 */
package com.ralvalor.framework.commons.utils.http;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * Builds one GET or POST request and sends it through a new Apache HttpClient, which execute
 * closes again. The whole body comes back in a ResponseWrap, empty when there is no entity, and an
 * IOException is rethrown unchecked. A FormEntity sets its multipart parts as the body of the
 * request it was made from.
 */
public class HttpUtils {

    private final HttpRequestBase request;

    private HttpUtils(HttpRequestBase request) {
        this.request = request;
    }

    public static HttpUtils post(String url) {
        return new HttpUtils(new HttpPost(url));
    }

    public static HttpUtils get(String url) {
        return new HttpUtils(new HttpGet(url));
    }

    public HttpUtils addHeader(String name, String value) {
        request.addHeader(name, value);
        return this;
    }

    public HttpUtils addBytes(byte[] bytes) {
        return entity(new ByteArrayEntity(bytes));
    }

    public HttpUtils addJson(Object json) {
        return entity(new StringEntity(JSON.toJSONString(json), ContentType.APPLICATION_JSON));
    }

    public FormEntity newForm() {
        return new FormEntity();
    }

    private HttpUtils entity(HttpEntity entity) {
        ((HttpEntityEnclosingRequestBase) request).setEntity(entity);
        return this;
    }

    public ResponseWrap execute() {
        try (CloseableHttpClient client = HttpClients.createDefault();
             CloseableHttpResponse response = client.execute(request)) {
            HttpEntity entity = response.getEntity();
            byte[] body = entity == null ? new byte[0] : EntityUtils.toByteArray(entity);
            return new ResponseWrap(response.getStatusLine().getStatusCode(), body);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * A multipart form sent with the request it was made from.
     */
    public class FormEntity {

        private final MultipartEntityBuilder builder = MultipartEntityBuilder.create();

        public FormEntity addParamter(String name, String value) {
            builder.addTextBody(name, value, ContentType.create("text/plain", StandardCharsets.UTF_8));
            return this;
        }

        public FormEntity addParamter(String name, byte[] content, ContentType type, String fileName) {
            builder.addBinaryBody(name, content, type, fileName);
            return this;
        }

        public ResponseWrap execute() {
            return entity(builder.build()).execute();
        }
    }
}
