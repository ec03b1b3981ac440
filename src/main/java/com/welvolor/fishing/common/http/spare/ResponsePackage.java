/*
 * Accepts raw response bytes through setContent and typed response data through getResponseData.
 */
package com.welvolor.fishing.common.http.spare;

public interface ResponsePackage<T> {

    void setContent(byte[] data);
    
    void getResponseData(T data);

}
