/*
 * Read-only pair of a site's id and title, both set once in the constructor.
 */
package com.welvaren.service.runtime.integration.dto;

import com.welvaren.model.common.AbstractRepresentation;

/**
 * A site of a content repository.
 */
public class AlfrescoSiteRepresenation extends AbstractRepresentation {

    protected String siteId;
    protected String title;

    public AlfrescoSiteRepresenation(String siteId, String title) {
        this.siteId = siteId;
        this.title = title;
    }

    public String getSiteId() {
        return siteId;
    }

    public String getTitle() {
        return title;
    }
}
