/*
 * Adapts a Google Drive API file into the shared content representation.
 */
package com.welvaren.rest.runtime.integration.dto;

import com.welvaren.model.component.SimpleContentTypeMapper;
import com.welvaren.service.runtime.integration.dto.AlfrescoContentRepresentation;
import com.google.api.services.drive.model.File;

import java.util.Date;

/**
 * A Google Drive file or folder.
 */
public class GoogleDriveContent extends AlfrescoContentRepresentation {

    public GoogleDriveContent(File file, SimpleContentTypeMapper mapper) {
        // Drive marks folders with the application/vnd.google-apps.folder MIME type. A missing
        // modified time stays null; otherwise its millisecond value becomes a Date.
        super(file.getId(), file.getName(), "application/vnd.google-apps.folder".equals(file.getMimeType()), file.getMimeType(),
                file.getModifiedTime() == null ? null : new Date(file.getModifiedTime().getValue()), mapper);
    }
}
