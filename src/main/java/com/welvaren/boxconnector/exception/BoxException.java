package com.welvaren.boxconnector.exception;

/**
 * Box refused or failed a call.
 */
public class BoxException extends Exception {

    private static final long serialVersionUID = 1L;

    public enum ErrorType {
        /** The user holds no Box account. */
        NOT_AUTHENTICATED,
        /** The account's token is refused, or expired and could not be renewed. */
        TOKEN_REFRESH_FAILED,
        /**
         * Any failure that is neither of the above. Callers branch on getErrorType, not on the
         * message text.
         */
        GENERAL_ERROR
    }

    private final ErrorType errorType;

    public BoxException(ErrorType errorType, String message) {
        super(message);
        this.errorType = errorType;
    }

    public ErrorType getErrorType() {
        return errorType;
    }
}
