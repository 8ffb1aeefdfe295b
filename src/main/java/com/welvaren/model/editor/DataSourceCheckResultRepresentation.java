/*
 * Result of trying a data source connection, set once through the constructor and read-only
 * afterwards.
 */
package com.welvaren.model.editor;

import com.welvaren.model.common.AbstractRepresentation;

/**
 * Whether a connection could be opened, and if not, why.
 */
public class DataSourceCheckResultRepresentation extends AbstractRepresentation {

    protected boolean success;
    /**
     * Holds whatever the caller passes, so it may be null when the check succeeded.
     */
    protected String errorMessage;

    public DataSourceCheckResultRepresentation(boolean success, String errorMessage) {
        this.success = success;
        this.errorMessage = errorMessage;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
