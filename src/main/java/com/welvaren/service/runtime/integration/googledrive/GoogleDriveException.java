package com.welvaren.service.runtime.integration.googledrive;

/**
 * Google Drive refused or failed a call.
 */
public class GoogleDriveException extends Exception {

    private static final long serialVersionUID = 1L;

    public enum ErrorType {
        /** The user holds no Google Drive account. */
        NOT_AUTHENTICATED,
        /** The account's token is refused, or expired and could not be renewed. */
        TOKEN_REFRESH_FAILED,
        /**
         * Any other failure: a refused authorization, an error answer other than 401, or a server
         * that cannot be reached.
         */
        GENERAL_ERROR
    }

    /**
     * Set once, so callers can branch on the type instead of parsing the message.
     */
    private final ErrorType errorType;

    public GoogleDriveException(ErrorType errorType, String message) {
        super(message);
        this.errorType = errorType;
    }

    public ErrorType getErrorType() {
        return errorType;
    }
}
