package com.welvolor.fishing.common.http.spare;

import org.apache.http.HttpEntity;

/**
 * Describes one HTTP call: target URL, parameter string, POST body and request type.
 */
public interface RequestPackage {

    public abstract String getUrl();

    public abstract String getParam();

    public abstract HttpEntity getPostRequestEntity();

    public abstract String getRequestType();

}
