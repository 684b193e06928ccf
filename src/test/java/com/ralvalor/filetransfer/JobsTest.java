/*
 * Runs each job of FutureFactory and the transfer engines end to end against the local test
 * services and checks the bytes, texts and addresses that come back. Each expected result has the
 * same form: CONVERTED, then the operations the service applied, then a newline and the input.
 * Each assertion thus shows which operation names and arguments the library sent: a WPSV2 PDF
 * conversion sends convert with convertType 1, while WPSV1 sends convertToPDF. Helpers build
 * uploaded FileBean inputs and run single-file batches.
 */
package com.ralvalor.filetransfer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.filetransfer.bean.CornerImageLogo;
import com.ralvalor.filetransfer.bean.FileBean;
import com.ralvalor.filetransfer.bean.OperateResult;
import com.ralvalor.filetransfer.bean.ViewFileBean;
import com.ralvalor.filetransfer.bean.WaterMarkBean;
import com.ralvalor.filetransfer.core.FileTransferFactory;
import com.ralvalor.filetransfer.core.future.FutureFactory;
import com.ralvalor.filetransfer.enums.FileExtensionEnum;
import com.ralvalor.filetransfer.enums.OperateEnum;
import com.ralvalor.filetransfer.enums.TypeEnum;
import com.ralvalor.filetransfer.exception.FileTransferException;
import com.ralvalor.filetransfer.util.FileUtil;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import static com.ralvalor.filetransfer.enums.FileExtensionEnum.DOCX;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Each job of the library, run as a caller runs it, against the conversion service stand-in.
 */
public class JobsTest extends ServiceTestBase {

    /**
     * The operation text echoed for a WPSV2 PDF conversion, which is also what a WPSV2 task sends
     * when it names no operation, as the first test shows.
     */
    private static final String PDF = "convert{\"convertType\":1}";
    /**
     * DOC is the text served at hostUrl/doc, so results from uploads and from URLs compare against
     * the same input.
     */
    private static final byte[] DOC_BYTES = DOC.getBytes(StandardCharsets.UTF_8);

    /**
     * JUnit gives each test a fresh folder and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds a batch input of sourceType 3, whose content travels inside the request; ext is docx
     * whatever the bytes hold.
     */
    private static FileBean uploaded(String fileId, byte[] bytes) {
        FileBean file = new FileBean();
        file.setFileID(fileId);
        file.setExt("docx");
        file.setSourceType(3);
        file.setBytes(bytes);
        return file;
    }

    /**
     * Runs a single-file batch on /doc and returns the first result's bytes as text, for tests
     * that check only the echoed operations.
     */
    private static String batchOne(FutureFactory factory, WaterMarkBean waterMark, OperateEnum... operations) {
        List<OperateResult> results = runAndGet(factory, factory.createTask(
                Collections.singletonList(remote("f", hostUrl + "/doc")), waterMark, operations));
        // Results come back in input order, as the three-file batch test checks, so index 0 is the
        // only file.
        return text(results.get(0).getBytes());
    }

    /**
     * With no operation named, WPSV1 sends convertToPDF and WPSV2 sends convert with convertType
     * 1.
     */
    @Test
    public void convertsAFileGivenByUrlWithBothEngines() {
        FutureFactory factory = factory();
        byte[] v1 = runAndGet(factory, factory.createTask("f1", TypeEnum.WPSV1, DOCX, hostUrl + "/doc"));
        byte[] v2 = runAndGet(factory, factory.createTask("f2", TypeEnum.WPSV2, DOCX, hostUrl + "/doc"));
        assertEquals("CONVERTED convertToPDF\n" + DOC, text(v1));
        assertEquals("CONVERTED " + PDF + "\n" + DOC, text(v2));
    }

    /**
     * The same content is given as a byte array, a file on disk and an InputStream, and the
     * results are read back through both getInputStream overloads, untimed and timed.
     */
    @Test
    public void convertsBytesFileAndStreamAndReadsResultsAsStreams() throws Exception {
        FutureFactory factory = factory();
        // The rule creates the file empty; it is filled before the task is built, and the task
        // reads it then.
        File file = folder.newFile("a.docx");
        Files.write(file.toPath(), DOC_BYTES);
        String expected = "CONVERTED " + PDF + "\n" + DOC;
        assertEquals(expected, text(FileUtil.getBytesByInputStream(runAndGetStream(factory,
                factory.createTask("b", DOCX, DOC_BYTES, TypeEnum.WPSV2), false))));
        // The file task uses WPSV1 with CONVERTTOTXT, which is echoed as convertToTXT.
        assertEquals("CONVERTED convertToTXT\n" + DOC,
                text(runAndGet(factory, factory.createTask("f", DOCX, file, TypeEnum.WPSV1, OperateEnum.CONVERTTOTXT))));
        assertEquals(expected, text(FileUtil.getBytesByInputStream(runAndGetStream(factory,
                factory.createTask("s", DOCX, new ByteArrayInputStream(DOC_BYTES), TypeEnum.WPSV2), true))));
    }

    /**
     * Starts the task, then takes its result as a stream, from the overload with a 30 second limit
     * when timed is true and otherwise from the one without a limit.
     */
    private static java.io.InputStream runAndGetStream(FutureFactory factory, java.util.concurrent.FutureTask<byte[]> task,
                                                       boolean timed) {
        factory.run(task);
        return timed ? factory.getInputStream(task, 30, TimeUnit.SECONDS) : factory.getInputStream(task);
    }

    /**
     * On WPSV2 each OperateEnum becomes one service operation, listed in cases as {enum name,
     * echoed text}: CONVERTTOTXT sends convertType 2, CONVERTTOPNG sends 3 and ACCEPTREVISIONS
     * sends opRevisions. On WPSV1 several operations run as one chain of steps.
     */
    @Test
    public void appliesEachSingleOperationOnV2AndAChainOfStepsOnV1() {
        FutureFactory factory = factory();
        String[][] cases = {
                {"CONVERTTOPDF", PDF}, {"CONVERTTOTXT", "convert{\"convertType\":2}"},
                {"CONVERTTOPNG", "convert{\"convertType\":3}"}, {"DELETECOMMENTS", "deleteComments"},
                {"ACCEPTREVISIONS", "opRevisions"}};
        for (String[] c : cases) {
            // OperateEnum.valueOf turns each case name into its constant; a misspelt name throws
            // IllegalArgumentException before any request.
            byte[] result = runAndGet(factory, factory.createTask("f", TypeEnum.WPSV2, DOCX, hostUrl + "/doc",
                    OperateEnum.valueOf(c[0])));
            assertEquals("CONVERTED " + c[1] + "\n" + DOC, text(result));
        }
        // A type 2 text watermark goes through a batch, the task form that takes a WaterMarkBean.
        WaterMarkBean text = new WaterMarkBean();
        text.setWatermarkType(2);
        text.setWatermark("DRAFT");
        // setting=null and images=[] because the bean sets neither a WatermarkSetting nor any
        // image.
        assertTrue(batchOne(factory, text, OperateEnum.ADD_WATER_MASK)
                .startsWith("CONVERTED watermark(type=2, text=DRAFT, setting=null, images=[])\n"));

        // The three operations reach the service as one chain joined by " + " in the order passed;
        // on WPSV1 ACCEPTREVISIONS is named acceptRevisions, not opRevisions.
        byte[] chained = runAndGet(factory, factory.createTask("f", TypeEnum.WPSV1, DOCX, hostUrl + "/doc",
                OperateEnum.DELETECOMMENTS, OperateEnum.ACCEPTREVISIONS, OperateEnum.CONVERTTOPDF));
        assertEquals("CONVERTED deleteComments + acceptRevisions + convertToPDF\n" + DOC, text(chained));
    }

    /**
     * A batch yields one OperateResult per input, in input order. A failed file keeps its fileID,
     * the status StatusErrored, the service's 404 and no bytes, while the other files still
     * succeed.
     */
    @Test
    public void convertsABatchOfRemoteAndUploadedFilesWithPerFileResults() {
        FutureFactory factory = factory();
        List<OperateResult> results = runAndGet(factory, factory.createTask(Arrays.asList(
                remote("r", hostUrl + "/doc"), uploaded("u", "uploaded".getBytes(StandardCharsets.UTF_8)),
                remote("gone", hostUrl + "/missing")), null, OperateEnum.CONVERTTOPDF));
        assertEquals(3, results.size());
        assertEquals("CONVERTED " + PDF + "\n" + DOC, text(results.get(0).getBytes()));
        // The service converts the uploaded file's own bytes, not the /doc text.
        assertEquals("CONVERTED " + PDF + "\nuploaded", text(results.get(1).getBytes()));
        OperateResult failed = results.get(2);
        assertEquals("gone", failed.getFileID());
        assertEquals("StatusErrored", failed.getStatus());
        assertEquals(Integer.valueOf(404), failed.getErrorCode());
        // A failed file gives null bytes, not an empty array.
        assertNull(failed.getBytes());
    }

    /**
     * Each image in the echo appears as its address or identifier followed by its byte length; the
     * image served at /image.png shows as 8 bytes.
     */
    @Test
    public void addsWatermarksOfEachKindInABatch() {
        FutureFactory factory = factory();
        WaterMarkBean byUrl = new WaterMarkBean();
        byUrl.setWatermarkType(1);
        byUrl.setImageUrl(hostUrl + "/image.png");
        assertTrue(batchOne(factory, byUrl, OperateEnum.ADD_WATER_MASK)
                .contains("images=[" + hostUrl + "/image.png 8 bytes])"));

        // Type 3 with the image uploaded as bytes under stamp, plus one corner logo uploaded as 3
        // bytes under corner; they must be listed in that order.
        WaterMarkBean uploaded = new WaterMarkBean();
        uploaded.setWatermarkType(3);
        uploaded.setImageFileId("stamp");
        uploaded.setImageBytes(IMAGE);
        CornerImageLogo logo = new CornerImageLogo();
        logo.setSourceType(3);
        logo.setUrl("corner");
        logo.setImgBytes(new byte[]{1, 2, 3});
        uploaded.setCornerImageLogos(Collections.singletonList(logo));
        // The first line of the result is the service's echo of what was applied.
        String header = batchOne(factory, uploaded, OperateEnum.ADD_WATER_MASK).split("\n")[0];
        assertTrue(header, header.contains("type=3"));
        // A rotate of -0.78539 must be present even though the bean sets no WatermarkSetting.
        assertTrue(header, header.contains("\"rotate\":-0.78539"));
        assertTrue(header, header.endsWith("images=[stamp 8 bytes, corner 3 bytes])"));
    }

    /**
     * All four operations go in one batch request and are echoed in the order given; here
     * ACCEPTREVISIONS carries {"accept":1}, while the single-file WPSV2 case echoes a bare
     * opRevisions.
     */
    @Test
    public void appliesSeveralOperationsInOneRequest() {
        WaterMarkBean text = new WaterMarkBean();
        text.setWatermarkType(2);
        text.setWatermark("DRAFT");
        String result = batchOne(factory(), text, OperateEnum.DELETECOMMENTS, OperateEnum.ACCEPTREVISIONS,
                OperateEnum.ADD_WATER_MASK, OperateEnum.CONVERTTOPDF);
        assertEquals("CONVERTED deleteComments + opRevisions{\"accept\":1} + watermark(type=2, text=DRAFT, "
                + "setting=null, images=[]) + " + PDF + "\n" + DOC, result);
    }

    @Test
    public void startsABatchThatAnswersByCallback() throws Exception {
        // Cleared first so that a callback left from an earlier test is not taken for this one.
        callbacks.clear();
        String jobId = factory().multiTransferFileCallBack(Collections.singletonList(remote("r", hostUrl + "/doc")),
                null, hostUrl + "/callback", OperateEnum.CONVERTTOPDF);
        // Waits at most 10 seconds for the body the service posts to the callback address.
        JSONObject callback = JSON.parseObject(callbacks.poll(10, TimeUnit.SECONDS));
        // The job id returned by the call must match the job_id in the callback, and the posted
        // downloadUrl must serve the converted file.
        assertEquals(jobId, callback.getString("job_id"));
        String downloadUrl = callback.getJSONArray("data").getJSONObject(0).getString("downloadUrl");
        assertEquals("CONVERTED " + PDF + "\n" + DOC, fetch(downloadUrl));
    }

    /**
     * Each factory previews a remote file that needs an X-Token header and an uploaded file, and
     * each returned preview address must serve DOC itself. The second factory signs its requests
     * for signedService with app id app and SECRET.
     */
    @Test
    public void previewsRemoteAndUploadedFilesWithAndWithoutCredentials() throws Exception {
        FutureFactory plain = factory();
        FutureFactory signed = new FutureFactory("http://127.0.0.1:" + signedService.getPort(), "app", SECRET);
        for (FutureFactory factory : Arrays.asList(plain, signed)) {
            // Ids carry the factory's hashCode, so they differ between the two rounds.
            ViewFileBean remote = ViewFileBean.create("v" + factory.hashCode(), "a.docx", DOC_BYTES.length, false)
                    .fileUrl(hostUrl + "/secure").fileDownloadHeader(Collections.singletonMap("X-Token", "t0ken"));
            assertEquals(DOC, fetch(runAndGet(factory, factory.createViewFileTask(remote))));
            ViewFileBean local = ViewFileBean.create("l" + factory.hashCode(), "a.docx", DOC_BYTES.length, true)
                    .bytes(DOC_BYTES).showComments(false);
            assertEquals(DOC, fetch(runAndGet(factory, factory.createViewFileTask(local))));
        }
    }

    /**
     * fileTransferAddress returns an address for the converted file rather than its bytes: WPSV1
     * takes a URL and defaults to PDF, and WPSV2 takes bytes and an operation.
     */
    @Test
    public void givesTheConvertedFileAddressFromBothEngines() throws Exception {
        String address = "http://127.0.0.1:" + service.getPort();
        String v1 = FileTransferFactory.getTransferEngine(TypeEnum.WPSV1)
                .fileTransferAddress("f", address, DOCX, hostUrl + "/doc", null, null);
        String v2 = FileTransferFactory.getTransferEngine(TypeEnum.WPSV2)
                .fileTransferAddress("f", address, DOCX, DOC_BYTES, null, null, OperateEnum.CONVERTTOTXT);
        assertEquals("CONVERTED convertToPDF\n" + DOC, fetch(v1));
        assertEquals("CONVERTED convert{\"convertType\":2}\n" + DOC, fetch(v2));
    }

    /**
     * signedService checks signatures: the right secret converts normally, and a wrong one must
     * fail with the service's signature mismatch message, for a URL task and a byte task alike.
     */
    @Test
    public void signsRequestsAndReportsTheServicesMessageForAWrongSecret() {
        String address = "http://127.0.0.1:" + signedService.getPort();
        FutureFactory signed = new FutureFactory(address, "app", SECRET);
        FutureFactory wrong = new FutureFactory(address, "app", "not-the-secret");
        // a file given by URL and uploaded bytes are both signed
        List<Function<FutureFactory, FutureTask<byte[]>>> tasks = Arrays.asList(
                factory -> factory.createTask("f", TypeEnum.WPSV2, DOCX, hostUrl + "/doc"),
                factory -> factory.createTask("b", DOCX, DOC_BYTES, TypeEnum.WPSV2));
        // Each function builds a fresh task for the factory it is given, as a FutureTask that has
        // completed does not run again.
        for (Function<FutureFactory, FutureTask<byte[]>> task : tasks) {
            assertEquals("CONVERTED " + PDF + "\n" + DOC, text(runAndGet(signed, task.apply(signed))));
            try {
                runAndGet(wrong, task.apply(wrong));
                fail("a wrong secret must fail");
            } catch (FileTransferException e) {
                assertTrue(e.getMessage(), e.getMessage().contains("signature mismatch"));
            }
        }
    }
}
