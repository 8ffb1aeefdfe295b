package com.welvaren.service.runtime.integration.login;

/**
 * An embedded login that could not be done.
 */
public class LoginException extends Exception {

    private static final long serialVersionUID = 1L;

    public enum ErrorType {
        /** No endpoint of that name is configured. */
        CONFIG_NOT_FOUND,
        /** The endpoint confirmed a user that this program does not hold. */
        USER_NOT_FOUND
    }

    /**
     * Set once: CONFIG_NOT_FOUND comes before any request is made, and USER_NOT_FOUND only after
     * the endpoint confirmed the secret.
     */
    private final ErrorType errorType;

    public LoginException(ErrorType errorType, String message) {
        super(message);
        this.errorType = errorType;
    }

    public ErrorType getErrorType() {
        return errorType;
    }
}
