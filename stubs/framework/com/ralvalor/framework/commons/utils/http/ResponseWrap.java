/*
 * Stand-in for the maker's framework helper of the same name, which no registry serves: a small
 * working replacement written from this library's calls. The body is read once and kept, so it
 * can be asked for again.
 */
package com.ralvalor.framework.commons.utils.http;

import java.nio.charset.StandardCharsets;

public class ResponseWrap {

    private final int statusCode;

    private final byte[] body;

    ResponseWrap(int statusCode, byte[] body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getString() {
        return new String(body, StandardCharsets.UTF_8);
    }

    public byte[] getBytes() {
        return body;
    }
}
