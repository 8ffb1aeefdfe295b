/*
 * Read-only view of one entry of an outside content service. The MIME type is not kept; it is
 * reduced once, in the constructor, to a simple type name.
 */
package com.welvaren.service.runtime.integration.dto;

import com.welvaren.model.common.AbstractRepresentation;
import com.welvaren.model.component.SimpleContentTypeMapper;

import java.util.Date;

/**
 * A file or folder of an outside content service.
 */
public class AlfrescoContentRepresentation extends AbstractRepresentation {

    protected String id;
    protected String title;
    protected boolean folder;
    protected String simpleType;
    protected Date lastModified;

    public AlfrescoContentRepresentation(String id, String title, boolean folder, String mimeType, Date lastModified,
            SimpleContentTypeMapper mapper) {
        this.id = id;
        this.title = title;
        this.folder = folder;
        // Folders always get "folder" and never reach the mapper. Files get whatever the mapper
        // returns for their MIME type, so the mapper may only be null when folder is true.
        this.simpleType = folder ? "folder" : mapper.getSimpleTypeForMimeType(mimeType);
        this.lastModified = lastModified;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isFolder() {
        return folder;
    }

    public String getSimpleType() {
        return simpleType;
    }

    public Date getLastModified() {
        return lastModified;
    }
}
