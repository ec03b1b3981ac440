/*
 * Fields that Gson fills when a server answer is parsed into this type.
 */
package com.welvolor.fishing.bean;

/**
 * The common answer of the API server: code 0 means success, otherwise message tells why.
 */
public class BaseBean {
    public int code;
    public String message;
}
