/*
 * Names one user by a numeric id, an email, or both; the class holds the two values and applies no
 * rule between them.
 */
package com.welvaren.service.runtime.dto;

/**
 * A user, by id or email.
 */
public class UserIdentifierRepresentation {

    protected Long userId;
    protected String email;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
