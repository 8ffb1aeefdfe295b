/*
 * Carries a user's Box account state to the client; SSOUserAccountCredentialsRepresentation
 * extends it with a name and a repository id.
 */
package com.welvaren.rest.runtime.integration.dto;

import com.welvaren.model.common.AbstractRepresentation;

import java.util.Date;

/**
 * The current user's Box account, and where to authorise one.
 */
public class BoxUserAccountCredentialsRepresentation extends AbstractRepresentation {

    protected String authenticationURL;
    protected String ownerEmail;
    /**
     * Handed in and out as the same Date object, so a caller that changes it changes this value;
     * it is null when unset.
     */
    protected Date expireDate;

    public String getAuthenticationURL() {
        return authenticationURL;
    }

    public void setAuthenticationURL(String authenticationURL) {
        this.authenticationURL = authenticationURL;
    }

    public String getOwnerEmail() {
        return ownerEmail;
    }

    public void setOwnerEmail(String ownerEmail) {
        this.ownerEmail = ownerEmail;
    }

    public Date getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(Date expireDate) {
        this.expireDate = expireDate;
    }
}
