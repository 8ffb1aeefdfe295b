/*
 * Carries a single email address as input, filled through the no-argument constructor and its
 * setter.
 */
package com.welvaren.model.idm;

import com.welvaren.model.common.AbstractRepresentation;

public class ResetPasswordRepresentation extends AbstractRepresentation {

    protected String email;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
