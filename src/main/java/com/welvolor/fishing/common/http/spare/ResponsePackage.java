package com.welvolor.fishing.common.http.spare;

public interface ResponsePackage<T> {

    public void setContext(byte[] data);
    
    /**
     * Takes the result as its argument and returns nothing, so it acts as a callback.
     */
    public void getResponseData(T data);

}
