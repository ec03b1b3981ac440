/*
 * Base for request packages that leave the POST entity null, so subclasses supply only the url,
 * parameters and request type.
 */
package com.welvolor.fishing.common.http.spare;

import org.apache.http.HttpEntity;

/**
 * A request package that sends no POST entity, as a GET request needs.
 */
public abstract class AbstractRequestPackage implements RequestPackage {

    @Override
    public HttpEntity getPostRequestEntity() {
        return null;
    }
}
