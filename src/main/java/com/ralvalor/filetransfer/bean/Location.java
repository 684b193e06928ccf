/*
 * Pairs an address string with an extra value declared as Object, so callers must cast whatever
 * they stored there when reading it back.
 */
package com.ralvalor.filetransfer.bean;

/**
 * function:地址信息
 */
public class Location {

    /**
     * 地址
     */
    private String address;

    /**
     * 扩展信息
     */
    private Object extra;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }
}
