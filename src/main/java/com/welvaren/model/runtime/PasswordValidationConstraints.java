/*
 * Bundles three password rules as mutable properties (a minimum length, a regular-expression
 * string and a message text), each null until set.
 */
package com.welvaren.model.runtime;

import com.welvaren.model.common.AbstractRepresentation;

/**
 * The rules a new password must meet in a tenant.
 */
public class PasswordValidationConstraints extends AbstractRepresentation {

    /**
     * An Integer, so an unset minimum reads as null rather than zero.
     */
    protected Integer minLength;
    /**
     * Stored as plain text; nothing here compiles it or checks it as a pattern.
     */
    protected String regularExpression;
    protected String passwordCriteriaMessage;

    public Integer getMinLength() {
        return minLength;
    }

    public void setMinLength(Integer minLength) {
        this.minLength = minLength;
    }

    public String getRegularExpression() {
        return regularExpression;
    }

    public void setRegularExpression(String regularExpression) {
        this.regularExpression = regularExpression;
    }

    public String getPasswordCriteriaMessage() {
        return passwordCriteriaMessage;
    }

    public void setPasswordCriteriaMessage(String passwordCriteriaMessage) {
        this.passwordCriteriaMessage = passwordCriteriaMessage;
    }
}
