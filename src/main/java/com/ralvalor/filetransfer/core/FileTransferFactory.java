/*
 * Maps a TypeEnum to the engine that serves it, returning the instance each engine class hands out
 * through getInstance.
 */
package com.ralvalor.filetransfer.core;

import com.ralvalor.filetransfer.core.impl.WpsFileTransferV1;
import com.ralvalor.filetransfer.core.impl.WpsFileTransferV2;
import com.ralvalor.filetransfer.core.impl.WpsFileView;
import com.ralvalor.filetransfer.enums.TypeEnum;
import com.ralvalor.filetransfer.exception.FileTransferException;

/**
 * 功能：转换工厂，根据转换的类型来获取实际的转换引擎的实例
 */
public class FileTransferFactory {
    public static TransferInterface getTransferEngine(TypeEnum type) {
        TransferInterface transferInterface;
        // equals is called on the constant, so a null type fails both checks and ends in the
        // FileTransferException below rather than a NullPointerException.
        if (TypeEnum.WPSV1.equals(type)) {
            transferInterface = WpsFileTransferV1.getInstance();
        } else if (TypeEnum.WPSV2.equals(type)) {
            transferInterface = WpsFileTransferV2.getInstance();
        } else {
            throw new FileTransferException("错误的对接类型");
        }
        return transferInterface;
    }

    public static XViewInterface getViewFileEngine(TypeEnum type) {
        // Viewing is served only for WPSV2; WPSV1 and null are both rejected.
        if (TypeEnum.WPSV2.equals(type)) {
            return WpsFileView.getInstance();
        } else {
            throw new FileTransferException("错误的对接类型");
        }
    }
}
