/*
 * Checks the failure paths of FutureFactory and FileTransferFactory against the local test
 * services from ServiceTestBase: the input checks each task kind makes and in what order, the
 * engine and operation combinations that are refused, error answers from the session and 2.0 APIs,
 * and polling that never reaches a result. Each failure must surface as a FileTransferException
 * whose message contains a given fragment; assertFails holds that rule, and assertTaskFails
 * applies it to running a built task through the base class's runAndGet.
 */
package com.ralvalor.filetransfer;

import com.ralvalor.filetransfer.bean.FileBean;
import com.ralvalor.filetransfer.bean.ViewFileBean;
import com.ralvalor.filetransfer.bean.WaterMarkBean;
import com.ralvalor.filetransfer.core.FileTransferFactory;
import com.ralvalor.filetransfer.core.future.FutureFactory;
import com.ralvalor.filetransfer.enums.OperateEnum;
import com.ralvalor.filetransfer.enums.TypeEnum;
import com.ralvalor.filetransfer.exception.FileTransferException;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import static com.ralvalor.filetransfer.enums.FileExtensionEnum.DOCX;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The checks and error answers that the jobs rest on.
 */
public class ErrorPathsTest extends ServiceTestBase {

    /** The tasks' own messages, as the task classes write them. */
    private static final String TYPE_MISSING = "Type\u7c7b\u578b\u4e3a\u7a7a";
    /**
     * Matched as substrings of the thrown message, so a change to the tasks' wording has to be
     * made here as well.
     */
    private static final String ADDRESS_BLANK = "\u6587\u4ef6\u8f6c\u6362\u670d\u52a1\u5730\u5740\u4e3a\u7a7a";
    private static final String BYTES_EMPTY = "\u5b57\u8282\u6570\u7ec4\u4e3a\u7a7a";

    /**
     * Passes only if call throws a FileTransferException whose message contains expected. A normal
     * return reaches fail, whose AssertionError is an Error and so passes through the Exception
     * catch; a message of null makes contains throw, and the test errors.
     */
    private static void assertFails(String expected, Callable<?> call) {
        try {
            call.call();
            fail("expected a failure with: " + expected);
        } catch (Exception e) {
            assertTrue(e.getClass() + ": " + e.getMessage(), e instanceof FileTransferException);
            assertTrue(e.getMessage(), e.getMessage().contains(expected));
        }
    }

    /**
     * createTask is evaluated by the caller before this runs, outside assertFails, so each check
     * here must hold back its failure until the task is run and its result fetched.
     */
    private static <T> void assertTaskFails(String expected, FutureFactory factory, FutureTask<T> task) {
        assertFails(expected, () -> runAndGet(factory, task));
    }

    /**
     * Each task kind reports only its first failed check. The blank factory's single-space address
     * must count as blank, and the order of checks differs by task kind.
     */
    @Test
    public void tasksRejectMissingInputInTheirOwnOrder() {
        FutureFactory blank = new FutureFactory(" ", null, null);
        FutureFactory factory = factory();
        String url = hostUrl + "/doc";
        // URL task with a valid type: only the address check can fail.
        assertTaskFails(ADDRESS_BLANK, blank, blank.createTask("f", TypeEnum.WPSV2, DOCX, url));
        // Valid address and null type: the type check fails.
        assertTaskFails(TYPE_MISSING, factory, factory.createTask("f", null, DOCX, url));
        // the URL task checks the type first, the bytes task the address first
        assertTaskFails(TYPE_MISSING, blank, blank.createTask("f", null, DOCX, url));
        // The type is null here too, yet the address message is expected.
        assertTaskFails(ADDRESS_BLANK, blank, blank.createTask("f", DOCX, new byte[]{1}, null));
        // A zero-length array counts as empty even with an address and a type present.
        assertTaskFails(BYTES_EMPTY, factory, factory.createTask("f", DOCX, new byte[0], TypeEnum.WPSV1));
        // The batch task also checks the address.
        assertTaskFails(ADDRESS_BLANK, blank, blank.createTask(Collections.singletonList(remote("f", url)), null));
        // Unlike the cases above, createTask itself must fail here, because a file that does not
        // exist is read when the task is built.
        assertFails("", () -> factory.createTask("f", DOCX, new File("no/such/file.docx"), TypeEnum.WPSV2));
    }

    /**
     * FileTransferFactory gives out engines by TypeEnum: null has no transfer engine, WPSV1 has no
     * view engine, and the WPSV1 transfer engine refuses both batch calls with a message naming
     * V1.
     */
    @Test
    public void enginesRefuseWhatTheyDoNotServe() {
        FutureFactory factory = factory();
        // The engines are called directly with the raw service address rather than through a
        // factory.
        String address = "http://127.0.0.1:" + service.getPort();
        List<FileBean> files = Collections.singletonList(remote("f", hostUrl + "/doc"));
        assertFails("错误的对接类型", () -> FileTransferFactory.getTransferEngine(null));
        assertFails("错误的对接类型", () -> FileTransferFactory.getViewFileEngine(TypeEnum.WPSV1));
        assertFails("V1", () -> FileTransferFactory.getTransferEngine(TypeEnum.WPSV1)
                .multiFileTransfer(files, null, address, null, null));
        assertFails("V1", () -> FileTransferFactory.getTransferEngine(TypeEnum.WPSV1)
                .multiFileTransferCallBack(files, null, address, hostUrl + "/callback", null, null));
        // An empty list fails when the task runs, while the callback form rejects a null list at
        // call time and puts its own prefix on the message.
        assertTaskFails("请指定要转换的文件信息", factory, factory.createTask(Collections.<FileBean>emptyList(), null));
        assertFails("回调方式进行文件转换失败：请指定要转换的文件信息",
                () -> factory.multiTransferFileCallBack(null, null, hostUrl + "/callback"));
        // CLEAN is refused as an operation for a batch answered by callback.
        assertFails("请指定正确的操作类型",
                () -> factory.multiTransferFileCallBack(files, null, hostUrl + "/callback", OperateEnum.CLEAN));
        // A single-file WPSV2 watermark task has no way to take a watermark bean, so it fails on
        // the missing watermark information.
        assertTaskFails("请指定水印信息", factory,
                factory.createTask("f", TypeEnum.WPSV2, DOCX, hostUrl + "/doc", OperateEnum.ADD_WATER_MASK));
    }

    /**
     * Failures on the session-based WPSV1 path, the service's StatusOperateError for a watermark
     * and a session that cannot be created for a missing file, must both end in
     * FileTransferException.
     */
    @Test
    public void sessionApiFailuresEndInFileTransferException() {
        FutureFactory factory = factory();
        assertTaskFails("StatusOperateError", factory,
                factory.createTask("f", TypeEnum.WPSV1, DOCX, hostUrl + "/doc", OperateEnum.ADD_WATER_MASK));
        assertTaskFails("创建session失败", factory, factory.createTask("f", TypeEnum.WPSV1, DOCX, hostUrl + "/missing"));
    }

    /**
     * WPSV2 error answers are passed on in the exception message: a missing file names its fileID,
     * a lost watermark image gives the service's code 400 and message, and a preview refused by
     * the service gives its reason.
     */
    @Test
    public void nonSuccessAnswersOfTheServiceEndInItsMessage() {
        FutureFactory factory = factory();
        assertTaskFails("fileID：f", factory, factory.createTask("f", TypeEnum.WPSV2, DOCX, hostUrl + "/missing"));
        WaterMarkBean lostImage = new WaterMarkBean();
        lostImage.setImageUrl(hostUrl + "/lost.png");
        assertTaskFails("400，message：the watermark image", factory, factory.createTask(Collections.singletonList(remote("f", hostUrl + "/doc")),
                lostImage, OperateEnum.ADD_WATER_MASK));
        // /secure is requested without the X-Token header that JobsTest supplies, so the service
        // refuses the file.
        ViewFileBean withoutHeader = ViewFileBean.create("nohdr", "a.docx", 1, false).fileUrl(hostUrl + "/secure");
        assertTaskFails("the file can't be had", factory, factory.createViewFileTask(withoutHeader));
    }

    @Test
    public void pollingForAnswersThatNeverFinishEnds() throws Exception {
        // a session whose monitor loses its status once operated, and a preview that stays running
        AtomicBoolean operated = new AtomicBoolean();
        // Every path but /monitor gets an id; /monitor reports StatusProcessing until an operate
        // request has been seen, then an object with no status at all.
        host.createContext("/api/v1/cps/sessions", ex -> {
            String path = ex.getRequestURI().getPath();
            if (path.endsWith("/operate")) {
                operated.set(true);
            }
            // Before operate, /monitor gives {"status":"StatusProcessing"}; after it gives {}, so
            // the poller sees the status vanish rather than end.
            String body = !path.endsWith("/monitor") ? "{\"id\":\"1\"}" : operated.get() ? "{}" : "{\"status\":\"StatusProcessing\"}";
            reply(ex, 200, body.getBytes(StandardCharsets.UTF_8));
        });
        AtomicInteger views = new AtomicInteger();
        host.createContext("/v2/view", ex -> {
            views.incrementAndGet();
            // Code 1 means the preview is still running, and the service asks for 400 ms between
            // polls.
            reply(ex, 200, "{\"code\":1,\"wait\":400}".getBytes(StandardCharsets.UTF_8));
        });
        // Its address is hostUrl, so both tasks reach these handlers.
        FutureFactory stuck = new FutureFactory(hostUrl, null, null);
        FutureTask<byte[]> conversion = stuck.createTask("f", TypeEnum.WPSV1, DOCX, hostUrl + "/doc");
        stuck.run(conversion);
        // An answer without a status must end the WPSV1 task with the empty-result message within
        // the 5 second limit.
        assertFails("返回结果为空", () -> stuck.get(conversion, 5, TimeUnit.SECONDS));

        FutureTask<String> preview = stuck.createViewFileTask(ViewFileBean.create("w", "a.docx", 1, false).fileUrl(hostUrl + "/doc"));
        stuck.run(preview);
        try {
            // A timed get that runs out must surface as FileTransferException, not
            // TimeoutException.
            stuck.get(preview, 1, TimeUnit.SECONDS);
            fail("a preview that stays running has no address");
        } catch (FileTransferException timedOut) {
            // the caller's timeout cancels the task
        }
        // the service's wait is kept between requests, and the cancelled task sends no more
        Thread.sleep(600);
        // About 1.6 s pass in all, and with 400 ms between polls that allows at most 4 requests;
        // polling that ignored the wait or went on after cancellation would exceed it.
        assertTrue(views.get() + " requests", views.get() <= 4);
    }
}
