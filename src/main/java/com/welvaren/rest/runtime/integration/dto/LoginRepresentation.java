/*
 * Carries the three strings of an embedded login request, with plain accessors and no checks; any
 * of them may be null.
 */
package com.welvaren.rest.runtime.integration.dto;

import com.welvaren.model.common.AbstractRepresentation;

/**
 * An embedded login: the endpoint that confirms the secret, the secret and the user.
 */
public class LoginRepresentation extends AbstractRepresentation {

    protected String endpoint;
    /**
     * Kept in a plain String; nothing here clears or masks it.
     */
    protected String secret;
    protected String username;

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
