/*
 * Produces the request signature in one static method. The result depends only on the set of name
 * and value pairs, not on the map's order, because a TreeMap sorts them by name before the string
 * to sign is built.
 */
package com.ralvalor.filetransfer.util;

import com.ralvalor.filetransfer.exception.FileTransferException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * function:接口级数据签名
 */
public class SignatureUtil {

    private SignatureUtil() {
    }

    /**
     * Signs the given parameters plus appid, sorted by name and joined as name=value with &amp;,
     * by HMAC-SHA256 keyed with appSecret, as lower-case hex.
     *
     * @param params 参与签名的参数，可为空
     */
    public static String getSignature(Map<String, String> params, String appId, String appSecret) {
        // TreeMap sorts by String.compareTo, by UTF-16 code unit, so upper-case names come first:
        // params {b=2, A=1} with appId app give A=1&appid=app&b=2.
        Map<String, String> sorted = new TreeMap<>();
        if (params != null) {
            sorted.putAll(params);
        }
        // Put after the caller's params, so an appid entry among them is overwritten by the appId
        // argument.
        sorted.put("appid", appId);
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            // No separator before the first pair and one & between pairs; values are not
            // URL-encoded, so a value containing & or = is signed as it stands.
            if (content.length() > 0) {
                content.append('&');
            }
            // StringBuilder appends a null value as the text null.
            content.append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            // A new Mac on every call, so concurrent callers share no state.
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(appSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(content.toString().getBytes(StandardCharsets.UTF_8))) {
                // %02x keeps leading zeros and prints each byte unsigned: -1 gives ff and 10 gives
                // 0a, so the 32 MAC bytes make 64 hex characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            // Wraps a GeneralSecurityException from getInstance or init; the message is fixed and
            // the cause is kept.
            throw new FileTransferException("签名失败", e);
        }
    }
}
