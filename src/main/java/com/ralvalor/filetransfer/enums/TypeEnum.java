/*
 * Two constants, WPSV1 and WPSV2, carrying no data beyond their names.
 */
package com.ralvalor.filetransfer.enums;

public enum  TypeEnum {
    /**
     * wps渠道
     */
    WPSV1,WPSV2
}
