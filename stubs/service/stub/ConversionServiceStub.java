/*
 * Stand-in for the document conversion and preview service that this library is the client of.
 * That service is a renderer and is not rebuilt here: this small HTTP server renders nothing. The
 * "converted" content of a file is its source bytes behind one header line that names the
 * operations applied, so a caller sees its own file and its own operations come back. Every
 * answer is computed from the request. Run it as: ConversionServiceStub PORT [APP_SECRET]
 * (port 0 takes any free port); with a secret it checks the signature that a request carries.
 */
package stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.filetransfer.util.FileUtil;
import com.ralvalor.filetransfer.util.SignatureUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConversionServiceStub {

    /** The steps that the session API knows. */
    private static final List<String> SESSION_STEPS = Arrays.asList("deleteComments", "acceptRevisions",
            "convertToPDF", "convertToTXT", "trackRevisions", "clean", "mergePdf", "export", "save");
    private static final String SESSIONS = "/api/v1/cps/sessions";
    private static final String V2 = "/api/v2/cps/";
    private static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");

    private final HttpServer server;
    private final String secret;
    private final AtomicInteger ids = new AtomicInteger();
    /** Everything the stand-in hands out by address, under /files/N. */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, JSONArray> jobs = new ConcurrentHashMap<>();
    private final Map<String, Integer> polls = new ConcurrentHashMap<>();

    private static class Session {
        byte[] source;
        List<String> steps;
    }

    public ConversionServiceStub(int port, String secret) throws IOException {
        this.secret = secret;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static void main(String[] args) throws IOException {
        ConversionServiceStub stub = new ConversionServiceStub(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null);
        System.out.println("conversion service stand-in on http://127.0.0.1:" + stub.getPort());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            byte[] body = FileUtil.getBytesByInputStream(ex.getRequestBody());
            String base = "http://" + ex.getRequestHeaders().getFirst("Host");
            String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (path.startsWith(SESSIONS)) {
                session(ex, path.substring(SESSIONS.length()), query, body, contentType, base);
            } else if (path.equals(V2 + "getResults")) {
                JSONArray results = jobs.get(query.get("job_id"));
                json(ex, results == null ? error(404, "no such job")
                        : poll("job" + query.get("job_id")) == 1 ? code(1) : code(0).fluentPut("data", results));
            } else if (path.startsWith(V2)) {
                submit(ex, path.substring(V2.length()), query, body, contentType, base);
            } else if (path.equals("/v2/view")) {
                view(ex, query, body, contentType, base);
            } else if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
                send(ex, 200, files.get(path.substring(7)));
            } else {
                send(ex, 404, ("no such address: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            ex.getResponseHeaders().set("Content-Type", "application/json");
            send(ex, 500, JSON.toJSONBytes(error(500, String.valueOf(e))));
        }
    }

    /** Session API: create, monitor, operate, content. */
    private void session(HttpExchange ex, String path, Map<String, String> query, byte[] body, String contentType,
                         String base) throws IOException {
        if (path.isEmpty()) {
            byte[] source = contentType.contains("json")
                    ? fetch(JSON.parseObject(new String(body, StandardCharsets.UTF_8)).getJSONObject("location").getString("address"), null)
                    : body;
            if (source == null) {
                json(ex, new JSONObject().fluentPut("message", "the file can't be had"));
                return;
            }
            Session session = new Session();
            session.source = source;
            String id = String.valueOf(ids.incrementAndGet());
            sessions.put(id, session);
            json(ex, new JSONObject().fluentPut("id", id));
            return;
        }
        String[] parts = path.split("/");
        Session session = sessions.get(parts[1]);
        if (session == null) {
            send(ex, 404, "no such session".getBytes(StandardCharsets.UTF_8));
        } else if ("monitor".equals(parts[2])) {
            String status = session.steps != null
                    ? (SESSION_STEPS.containsAll(session.steps) ? "StatusCompleted" : "StatusOperateError")
                    : poll("session" + parts[1]) == 1 ? "StatusOpening" : "StatusProcessing";
            json(ex, new JSONObject().fluentPut("status", status));
        } else if ("operate".equals(parts[2])) {
            List<String> steps = new ArrayList<>();
            for (Object step : JSON.parseObject(new String(body, StandardCharsets.UTF_8)).getJSONArray("steps")) {
                steps.add(((JSONObject) step).getString("operate"));
            }
            session.steps = steps;
            json(ex, new JSONObject());
        } else {
            byte[] content = converted(session.source, String.join(" + ", session.steps));
            if ("stream".equals(query.get("location_address"))) {
                send(ex, 200, content);
            } else {
                json(ex, new JSONObject().fluentPut("location", new JSONObject().fluentPut("address", base + store(content))));
            }
        }
    }

    /** Version 2 API: convert, deleteComments, opRevisions, watermark and multiOperate. */
    private void submit(HttpExchange ex, String operation, Map<String, String> query, byte[] body, String contentType,
                        String base) throws IOException {
        if (!signed(query)) {
            json(ex, new JSONObject().fluentPut("code", 403).fluentPut("message", "signature mismatch"));
            return;
        }
        Map<String, byte[]> parts = parts(contentType, body);
        JSONObject params = JSON.parseObject(new String(parts.isEmpty() ? body : parts.get("params"), StandardCharsets.UTF_8));
        List<String> applied = new ArrayList<>();
        try {
            if ("multiOperate".equals(operation)) {
                for (Object step : params.getJSONArray("opSteps")) {
                    applied.add(describe(((JSONObject) step).getString("operate"), ((JSONObject) step).getJSONObject("args"), parts));
                }
            } else {
                applied.add(describe(operation, params, parts));
            }
        } catch (IllegalArgumentException e) {
            json(ex, new JSONObject().fluentPut("code", 400).fluentPut("message", e.getMessage()));
            return;
        }
        JSONArray results = new JSONArray();
        for (Object info : params.getJSONArray("fileInfos")) {
            JSONObject file = (JSONObject) info;
            byte[] source = 3 == file.getIntValue("sourceType") ? parts.get(file.getString("fileID"))
                    : fetch(file.getString("location"), null);
            JSONObject result = new JSONObject().fluentPut("fileID", file.getString("fileID"));
            if (source == null) {
                result.fluentPut("status", "StatusErrored").fluentPut("errorCode", 404)
                        .fluentPut("desc", "the file can't be had");
            } else {
                result.fluentPut("status", "StatusCompleted")
                        .fluentPut("downloadUrl", base + store(converted(source, String.join(" + ", applied))));
            }
            results.add(result);
        }
        String jobId = String.valueOf(ids.incrementAndGet());
        jobs.put(jobId, results);
        String cb = params.getString("cb");
        if (cb != null && cb.startsWith("http")) {
            new Thread(() -> post(cb, JSON.toJSONBytes(code(0).fluentPut("job_id", jobId).fluentPut("data", results)))).start();
        }
        json(ex, code(200).fluentPut("data", base + V2 + "getResults?job_id=" + jobId));
    }

    /** One operation as the header line names it; a watermark names its text and each image received. */
    private String describe(String operation, JSONObject args, Map<String, byte[]> parts) {
        Map<String, Object> named = new TreeMap<>(args == null ? new JSONObject() : args);
        named.keySet().removeAll(Arrays.asList("fileInfos", "priority", "cb"));
        if (!"watermark".equals(operation)) {
            return named.isEmpty() ? operation : operation + JSON.toJSONString(named);
        }
        List<String> images = new ArrayList<>();
        JSONObject imageWater = args.getJSONObject("imageWater");
        if (imageWater != null) {
            images.add(image(imageWater.getIntValue("sourceType"), imageWater.getString("imageUrl"), parts));
        }
        JSONArray logos = args.getJSONArray("cornerImageLogo");
        for (int i = 0; logos != null && i < logos.size(); i++) {
            images.add(image(logos.getJSONObject(i).getIntValue("sourceType"), logos.getJSONObject(i).getString("url"), parts));
        }
        return "watermark(type=" + args.get("watermarkType") + ", text=" + args.get("watermark")
                + ", setting=" + JSON.toJSONString(args.get("watermarkSetting")) + ", images=" + images + ")";
    }

    private String image(int sourceType, String name, Map<String, byte[]> parts) {
        byte[] image = 3 == sourceType ? parts.get(name) : fetch(name, null);
        if (image == null) {
            throw new IllegalArgumentException("the watermark image " + name + " can't be had");
        }
        return name + " " + image.length + " bytes";
    }

    /** Preview: code 1 the first time for a uniqueId, then code 0 with the address of the document. */
    private void view(HttpExchange ex, Map<String, String> query, byte[] body, String contentType, String base)
            throws IOException {
        if (!signed(query)) {
            json(ex, new JSONObject().fluentPut("code", 403).fluentPut("msg", "signature mismatch"));
            return;
        }
        Map<String, byte[]> parts = parts(contentType, body);
        JSONObject request = JSON.parseObject(new String(parts.isEmpty() ? body : parts.get("fileInfo"), StandardCharsets.UTF_8));
        JSONObject info = request.getJSONObject("fileInfo3rd");
        byte[] document = info == null ? null : "download".equals(info.getString("getFileWay"))
                ? fetch(info.getString("url"), info.getObject("downloadheader", Map.class)) : parts.get("file");
        if (document == null) {
            json(ex, new JSONObject().fluentPut("code", 400).fluentPut("msg", "the file can't be had"));
        } else if (poll("view" + info.getString("uniqueId")) == 1) {
            json(ex, code(1));
        } else {
            json(ex, code(0).fluentPut("path", base + store(document)));
        }
    }

    /** True without a secret or a signature; else the signature must match the other query parameters. */
    private boolean signed(Map<String, String> query) {
        Map<String, String> params = new HashMap<>(query);
        String signature = params.remove("signature");
        return secret == null || signature == null
                || signature.equals(SignatureUtil.getSignature(params, params.get("appid"), secret));
    }

    private int poll(String key) {
        return polls.merge(key, 1, Integer::sum);
    }

    private String store(byte[] content) {
        String id = String.valueOf(ids.incrementAndGet());
        files.put(id, content);
        return "/files/" + id;
    }

    private static byte[] converted(byte[] source, String operations) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] header = ("CONVERTED " + operations + "\n").getBytes(StandardCharsets.UTF_8);
        out.write(header, 0, header.length);
        out.write(source, 0, source.length);
        return out.toByteArray();
    }

    private static JSONObject code(int code) {
        return new JSONObject().fluentPut("code", code);
    }

    private static JSONObject error(int code, String message) {
        return code(code).fluentPut("message", message).fluentPut("msg", message);
    }

    /** The body of url, or null when it can't be had. */
    private static byte[] fetch(String url, Map<?, ?> headers) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (headers != null) {
                headers.forEach((name, value) -> connection.setRequestProperty(String.valueOf(name), String.valueOf(value)));
            }
            return connection.getResponseCode() == 200 ? FileUtil.getBytesByInputStream(connection.getInputStream()) : null;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static void post(String url, byte[] body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.getOutputStream().write(body);
            connection.getResponseCode();
        } catch (IOException e) {
            System.err.println("callback to " + url + " failed: " + e);
        }
    }

    /** Multipart parts by name, read one char a byte so that binary parts come through whole. */
    private static Map<String, byte[]> parts(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        if (!contentType.startsWith("multipart/")) {
            return parts;
        }
        String boundary = contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        for (String section : ("\r\n" + new String(body, StandardCharsets.ISO_8859_1)).split(Pattern.quote("\r\n--" + boundary))) {
            int headerEnd = section.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(section);
            if (headerEnd > 0 && name.find() && name.start() < headerEnd) {
                parts.put(name.group(1), section.substring(headerEnd + 4).getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return parts;
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static void json(HttpExchange ex, JSONObject body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json");
        send(ex, 200, JSON.toJSONBytes(body));
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
