package com.welvaren.alfrescoconnector.exception;

/**
 * A content repository or its sign-in server refused or failed a call.
 */
public class AlfrescoConnectorException extends Exception {

    private static final long serialVersionUID = 1L;

    public enum Type {
        /** The user holds no account for the repository. */
        NO_AUTH_FOR_USER,
        /** The account's token expired and could not be renewed. */
        REFRESH_FAILED,
        /**
         * Any other failure. Callers tell the cases apart by getType, not by the message text.
         */
        GENERAL_ERROR
    }

    private final Type type;

    public AlfrescoConnectorException(Type type, String message) {
        super(message);
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
