/*
 * Reads whole files and streams into byte arrays, turning any IOException into a
 * FileTransferException that keeps the cause.
 */
package com.ralvalor.filetransfer.util;

import com.ralvalor.filetransfer.exception.FileTransferException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * function:文件读取工具
 */
public class FileUtil {

    /**
     * No instances; both methods are static.
     */
    private FileUtil() {
    }

    public static byte[] getBytesByFile(File file) {
        try {
            // Loads the whole file into memory; a missing or unreadable file fails here with its
            // path in the message.
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            throw new FileTransferException("读取文件失败：" + file, e);
        }
    }

    /**
     * Reads the stream to its end; the stream stays open for its owner to close.
     */
    public static byte[] getBytesByInputStream(InputStream inputStream) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            // Copies in chunks of up to 8192 bytes until read returns -1; a 20000-byte stream
            // might arrive as 8192, 8192 and 3616.
            for (int n; (n = inputStream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // Bytes read before the failure are dropped, since the exception replaces the result.
            throw new FileTransferException("读取文件流失败", e);
        }
        return out.toByteArray();
    }
}
