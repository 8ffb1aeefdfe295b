/*
 * Carries licence details to the client: an upload flag, free-text status and warning strings, and
 * a multi-tenant flag, with plain accessors and no checks.
 */
package com.welvaren.rest.common;

import com.welvaren.model.common.AbstractRepresentation;

/**
 * The licence state that the web app shows, and whether it may offer an upload.
 */
public class LicenseRepresentation extends AbstractRepresentation {

    /**
     * Both flags are primitive booleans, so a new instance reports no upload and not multi-tenant
     * until they are set.
     */
    protected boolean allowUpload;
    protected String status;
    protected String warning;
    protected boolean multiTenant;

    public boolean isAllowUpload() {
        return allowUpload;
    }

    public void setAllowUpload(boolean allowUpload) {
        this.allowUpload = allowUpload;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getWarning() {
        return warning;
    }

    public void setWarning(String warning) {
        this.warning = warning;
    }

    public boolean isMultiTenant() {
        return multiTenant;
    }

    public void setMultiTenant(boolean multiTenant) {
        this.multiTenant = multiTenant;
    }
}
