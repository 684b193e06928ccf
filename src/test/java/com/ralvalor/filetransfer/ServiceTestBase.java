package com.ralvalor.filetransfer;

import com.ralvalor.filetransfer.bean.FileBean;
import com.ralvalor.filetransfer.core.future.FutureFactory;
import com.ralvalor.filetransfer.util.FileUtil;
import com.sun.net.httpserver.HttpServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import stub.ConversionServiceStub;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Starts the conversion service stand-in, one started with a secret, and a host that serves the
 * documents and images the service downloads and takes the callbacks it sends.
 */
public abstract class ServiceTestBase {

    /**
     * signedService is built with this value, so it compares a request's signature with one
     * computed from SECRET, while service has no secret and skips the check.
     */
    protected static final String SECRET = "s3cret";
    /**
     * The text is not ASCII, so its UTF-8 bytes outnumber its chars (é takes two bytes and 中 takes
     * three), and any text/byte mix-up shows in a comparison.
     */
    protected static final String DOC = "the document's own bytes, é 中";
    protected static final byte[] IMAGE = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2, 3};

    protected static ConversionServiceStub service;
    protected static ConversionServiceStub signedService;
    protected static HttpServer host;
    protected static String hostUrl;
    protected static final BlockingQueue<String> callbacks = new LinkedBlockingQueue<>();

    @BeforeClass
    public static void start() throws IOException {
        // Port 0 lets the system choose a free port, which getPort reports afterwards.
        service = new ConversionServiceStub(0, null);
        signedService = new ConversionServiceStub(0, SECRET);
        host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host.createContext("/doc", ex -> reply(ex, 200, DOC.getBytes(StandardCharsets.UTF_8)));
        host.createContext("/image.png", ex -> reply(ex, 200, IMAGE));
        // served only to a request that carries the download header
        host.createContext("/secure", ex -> reply(ex, "t0ken".equals(ex.getRequestHeaders().getFirst("X-Token")) ? 200 : 403,
                DOC.getBytes(StandardCharsets.UTF_8)));
        host.createContext("/callback", ex -> {
            // The whole body is read before the reply is sent, so the queued string is the
            // complete posted text.
            callbacks.add(new String(FileUtil.getBytesByInputStream(ex.getRequestBody()), StandardCharsets.UTF_8));
            reply(ex, 200, new byte[0]);
        });
        host.start();
        // The port is read after start, because port 0 was requested and the real port is known
        // only once the server is bound.
        hostUrl = "http://127.0.0.1:" + host.getAddress().getPort();
    }

    @AfterClass
    public static void stop() {
        service.stop();
        signedService.stop();
        host.stop(0);
    }

    protected static FutureFactory factory() {
        return new FutureFactory("http://127.0.0.1:" + service.getPort(), null, null);
    }

    protected static FileBean remote(String fileId, String location) {
        FileBean file = new FileBean();
        file.setFileID(fileId);
        file.setExt("docx");
        file.setSourceType(2);
        file.setLocation(location);
        return file;
    }

    protected static <T> T runAndGet(FutureFactory factory, FutureTask<T> task) {
        factory.run(task);
        return factory.get(task);
    }

    protected static String text(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    protected static String fetch(String url) throws IOException {
        // openStream throws an IOException for an error status such as the 403 from /secure, so
        // callers never see an error page as content.
        try (InputStream in = new URL(url).openStream()) {
            return text(FileUtil.getBytesByInputStream(in));
        }
    }

    protected static void reply(com.sun.net.httpserver.HttpExchange ex, int status, byte[] body) throws IOException {
        // A length of -1 tells HttpServer that no body follows, while 0 would mean a chunked body;
        // an empty reply such as the callback's therefore sends -1.
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
