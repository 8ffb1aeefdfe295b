/*
 * Mutable holder for a username and password, with one getter and one setter per field. It has no
 * constructor of its own, so both fields start as null.
 */
package com.welvaren.service.runtime.integration.dto;

import com.welvaren.model.common.AbstractRepresentation;

/**
 * The username and password of an account.
 */
public class UserAccountCredentialsRepresentation extends AbstractRepresentation {

    protected String username;
    protected String password;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
