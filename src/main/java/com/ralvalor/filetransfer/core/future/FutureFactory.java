/*
 * Runs WPS conversions and file viewing asynchronously for one server address and one
 * appId/appSecret pair. The create methods only wrap a task object in a FutureTask, so nothing is
 * sent until run submits it to a cached thread pool shared by every instance. The expected order
 * is create, run, then get or getInputStream. Calling get on a task that was never run waits out
 * the whole timeout and fails. On failure the getters cancel the task and rethrow as
 * FileTransferException.
 */
package com.ralvalor.filetransfer.core.future;

import com.ralvalor.filetransfer.bean.FileBean;
import com.ralvalor.filetransfer.bean.OperateResult;
import com.ralvalor.filetransfer.bean.ViewFileBean;
import com.ralvalor.filetransfer.bean.WaterMarkBean;
import com.ralvalor.filetransfer.core.FileTransferFactory;
import com.ralvalor.filetransfer.core.TransferInterface;
import com.ralvalor.filetransfer.core.task.MultiTransferFileTask;
import com.ralvalor.filetransfer.core.task.TransferFileByBytesTask;
import com.ralvalor.filetransfer.core.task.TransferFileByJsonTask;
import com.ralvalor.filetransfer.core.task.ViewFileTask;
import com.ralvalor.filetransfer.enums.FileExtensionEnum;
import com.ralvalor.filetransfer.enums.OperateEnum;
import com.ralvalor.filetransfer.enums.TypeEnum;
import com.ralvalor.filetransfer.exception.FileTransferException;
import com.ralvalor.filetransfer.util.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 实现了异步转换的Factory，可以根据实际的使用场景来使用其中的方法
 */
public class FutureFactory {
    /**
     * 服务端的地址
     */
    private String address;
    /**
     * 账户的ID值
     */
    private String appId;
    /**
     * 账户的密钥值
     */
    private String appSecret;
    /**
     * 这里用内部类来实现单例模式
     */
    private static class ExecutorHolder {
        /**
         * Created on first use of ExecutorHolder, which the JVM initializes thread-safely. The
         * cached pool adds a thread whenever none is idle, so concurrent conversions are not
         * capped here.
         */
        private static ExecutorService executorService = Executors.newCachedThreadPool();
    }

    /**
     * These three values are passed into every task this instance creates, so one FutureFactory
     * serves one account on one server.
     */
    public FutureFactory(String address, String appId, String appSecret) {
        this.address = address;
        this.appId = appId;
        this.appSecret = appSecret;
    }

    /**
     * 根据要通过URL的形式来进行文档转换的请求参数来获取用来执行转换逻辑的任务
     *
     * @param fileId    用来生成文件的临时ID
     * @param typeEnum  标识是WPS的1.0还是2.0版本
     * @param operateEnums  转换操作的枚举值，可以同时传入多个值来进行转换
     * @return 用来执行转换的任务
     */
    public FutureTask<byte[]> createTask(String fileId, TypeEnum typeEnum, FileExtensionEnum beforeExtension,
                                         String fileAddress, OperateEnum... operateEnums) {
        // The document's own URL goes in as fileAddress, and the server address comes from the
        // field. Both are Strings, so their order in the task constructor matters.
        return new FutureTask<byte[]>(new TransferFileByJsonTask(fileId, beforeExtension, fileAddress,
                address, typeEnum, appId, appSecret, operateEnums));
    }

    /**
     * 根据要通过字节数组的形式来进行文档转换的请求参数来获取用来执行转换逻辑的任务
     *
     * @param fileId    用来生成文档的临时ID
     * @param typeEnum  标识是WPS的1.0还是2.0版本
     * @param operateEnums  转换操作的枚举值
     * @return 返回转换完成的字节数组
     */
    public FutureTask<byte[]> createTask(String fileId, FileExtensionEnum extension, byte[] file,
                                         TypeEnum typeEnum, OperateEnum... operateEnums) {
        return new FutureTask<byte[]>(new TransferFileByBytesTask(fileId, extension, file,
                address, typeEnum, appId, appSecret, operateEnums));
    }

    /**
     * 根据要通过字节数组的形式来进行文档转换的请求参数来获取用来执行转换逻辑的任务
     *
     * @param fileId    用来生成文档的临时ID
     * @param typeEnum  标识是WPS的1.0还是2.0版本
     * @param operateEnums  转换操作的枚举值
     * @return 返回转换完成的字节数组
     */
    public FutureTask<byte[]> createTask(String fileId, FileExtensionEnum extension, File file,
                                         TypeEnum typeEnum, OperateEnum... operateEnums) {
        // The file is read fully into memory here, on the caller's thread when the task is built,
        // not later inside the pool.
        return new FutureTask<byte[]>(new TransferFileByBytesTask(fileId, extension, FileUtil.getBytesByFile(file),
                address, typeEnum, appId, appSecret, operateEnums));
    }

    /**
     * 根据要通过字节数组的形式来进行文档转换的请求参数来获取用来执行转换逻辑的任务
     *
     * @param fileId    用来生成文档的临时ID
     * @param typeEnum  标识是WPS的1.0还是2.0版本
     * @param operateEnums  转换操作的枚举值
     * @return 返回转换完成的字节数组
     */
    public FutureTask<byte[]> createTask(String fileId, FileExtensionEnum extension, InputStream inputStream,
                                         TypeEnum typeEnum, OperateEnum... operateEnums) {
        // As with the File overload, the stream is drained into a byte array now, before run is
        // ever called.
        return new FutureTask<byte[]>(new TransferFileByBytesTask(fileId, extension, FileUtil.getBytesByInputStream(inputStream),
                address, typeEnum, appId, appSecret, operateEnums));
    }
    /**
     * 根据要转换的多个文档来生成用来进行转换的任务
     * @param fileBeans 要转换的多个文档的信息
     * @param waterMarkBean 水印的信息
     * @param operateEnums 转换操作
     * @return 返回多个文档的转换结果
     */
    public FutureTask<List<OperateResult>> createTask(List<FileBean> fileBeans, WaterMarkBean waterMarkBean, OperateEnum... operateEnums) {
        // Batch conversion is fixed to WPSV2, whatever version single-file tasks use.
        return new FutureTask<List<OperateResult>>(new MultiTransferFileTask(fileBeans, waterMarkBean,
                address, TypeEnum.WPSV2, appId, appSecret, operateEnums));
    }

    /**
     * 根据要转换的多个文档来生成用来进行转换的任务（回调）
     *
     * @param files         要转换的多个文档信息
     * @param waterMarkBean 水印等信息
     * @param operateEnums  文档处理操作
     * @return taskId 任务ID，可通过该ID查询转换结果信息（含转换结果获取地址）
     */
    public String multiTransferFileCallBack(List<FileBean> files, WaterMarkBean waterMarkBean,
                                            String callbackUrl, OperateEnum... operateEnums) {
        // Unlike the other methods, this runs synchronously on the caller's thread and does not
        // use the pool.
        try {
            TransferInterface transferEngine = FileTransferFactory.getTransferEngine(TypeEnum.WPSV2);
            return transferEngine.multiFileTransferCallBack(files, waterMarkBean, address, callbackUrl,
                    appId, appSecret, operateEnums);
        } catch (Exception e) {
            // Every exception, including a FileTransferException from the engine lookup, is
            // wrapped again, so callers see one prefixed message with the original kept as cause.
            throw new FileTransferException("回调方式进行文件转换失败：" + e.getMessage(), e);
        }
    }

    /**
     * 文件查看任务
     *
     * @param viewFileBean 包含文件信息的实例
     * @return 用来执行文件查看的任务
     */
    public FutureTask<String> createViewFileTask(ViewFileBean viewFileBean) {
        return new FutureTask<String>(new ViewFileTask(viewFileBean, address, appSecret, appId));
    }

    /**
     * 执行任务
     * FutureTask提供了两个构造函数，一个是接收Callable参数的，另一个是接收Runnable以及泛型返回值类型T。
     * 而且最终都是变成Runnable的实现类，提交到线程池去执行的
     */
    public void run(FutureTask futureTask) {
        // A FutureTask is itself a Runnable that stores its outcome, so the Future returned by
        // submit is not needed and results are read from futureTask. After shutdown the pool
        // rejects this call with RejectedExecutionException.
        ExecutorHolder.executorService.submit(futureTask);
    }

    /**
     * 阻塞获取执行结果(转换后的字节数组)
     * 这个是FutureTask类的方法，当线程执行到FutureTask的get()方法时，如果FutureTask的线程还没执行完，那么get()方法自己所在的线程就阻塞住了
     * 直到FutureTask的线程执行完，get()方法所在的线程才从阻塞状态恢复过来
     */
    public <T> T get(  FutureTask<T> futureTask) {
        try {
            // Waits at most 100 seconds. A conversion that needs 120 seconds throws
            // TimeoutException at 100, is cancelled with interruption, and surfaces as
            // FileTransferException.
            return futureTask.get(100L, TimeUnit.SECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            // 取消任务正在执行的任务
            futureTask.cancel(true);
            // For an ExecutionException the task has already finished, so the cancel above has no
            // effect. In that case the message is the cause's toString.
            throw new FileTransferException(e.getMessage(), e);

        }
    }

    /**
     * 阻塞获取执行结果(转换后的字节数组)
     * 这个是FutureTask类的方法，当线程执行到FutureTask的get()方法时，如果FutureTask的线程还没执行完，那么get()方法自己所在的线程就阻塞住了
     * 直到FutureTask的线程执行完，get()方法所在的线程才从阻塞状态恢复过来
     */
    public <T> T get(  FutureTask<T> futureTask, long timeout, TimeUnit unit) {
        try {
            // Same as the 100-second version but with a caller-chosen limit. An interrupt of the
            // waiting thread is also turned into cancellation plus FileTransferException.
            return futureTask.get(timeout, unit);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            // 取消任务正在执行的任务
            futureTask.cancel(true);
            throw new FileTransferException(e.getMessage(), e);

        }
    }

    /**
     * 阻塞获取执行结果(转换后的字节数组)
     */
    public InputStream getInputStream(FutureTask<byte[]> futureTask) {
        byte[] bytes;
        try {
            bytes =  futureTask.get(100L, TimeUnit.SECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            // 取消任务正在执行的任务
            futureTask.cancel(true);
            throw new FileTransferException(e.getMessage(), e);
        }
        // Reached only after a successful get; the stream reads straight from the returned array.
        return new ByteArrayInputStream(bytes);
    }

    /**
     * 阻塞获取执行结果(转换后的字节数组)
     */
    public InputStream getInputStream(FutureTask<byte[]> futureTask, long timeout, TimeUnit unit) {
        byte[] bytes;
        try {
            bytes =  futureTask.get(timeout,unit);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            // 取消任务正在执行的任务
            futureTask.cancel(true);
            throw new FileTransferException(e.getMessage(), e);
        }
        return new ByteArrayInputStream(bytes);
    }
    /**
     * 关闭线程池
     */
    public void shutdown() {
        // Because the pool is static, this stops new submissions for every FutureFactory in the
        // JVM, while tasks already submitted keep running. The pool is never recreated, so later
        // run calls fail.
        ExecutorHolder.executorService.shutdown();
    }
}
