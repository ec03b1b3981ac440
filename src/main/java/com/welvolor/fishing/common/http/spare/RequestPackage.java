/*
 * Exposes what an HTTP request needs: URL, parameter string, POST entity and request type.
 */
package com.welvolor.fishing.common.http.spare;

import org.apache.http.HttpEntity;

public interface RequestPackage {

    String getUrl();

    String getParam();

    HttpEntity getPostRequestEntity();

    String getRequestType();

}
