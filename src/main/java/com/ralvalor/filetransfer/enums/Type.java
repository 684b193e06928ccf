/*
 * Holds a single constant, WPS, with no string value attached.
 */
package com.ralvalor.filetransfer.enums;

public enum Type {
    WPS;
}
