/*
 * Unchecked exception through which the library reports failures, with or without a cause.
 */
package com.ralvalor.filetransfer.exception;

/**
 * function:文件转换异常
 */
public class FileTransferException extends RuntimeException {

    public FileTransferException(String message) {
        super(message);
    }

    /**
     * Keeps the original exception as cause, as FileUtil and the HTTP utilities do when wrapping
     * an IOException.
     */
    public FileTransferException(String message, Throwable cause) {
        super(message, cause);
    }
}
