/*
 * Carries the status code and body text an endpoint returned; the constructor fixes both, and
 * there are no setters.
 */
package com.welvaren.model.editor;

import com.welvaren.model.common.AbstractRepresentation;

/**
 * What the endpoint answered.
 */
public class EndpointCheckResultRepresentation extends AbstractRepresentation {

    /**
     * A primitive int, so a status is always present.
     */
    protected int statusCode;
    protected String body;

    public EndpointCheckResultRepresentation(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }
}
