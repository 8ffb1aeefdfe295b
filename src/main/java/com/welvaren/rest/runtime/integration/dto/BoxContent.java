/*
 * Adapts a Box SDK item info into the shared content representation.
 */
package com.welvaren.rest.runtime.integration.dto;

import com.welvaren.model.component.SimpleContentTypeMapper;
import com.welvaren.service.runtime.integration.dto.AlfrescoContentRepresentation;
import com.box.sdk.BoxFolder;
import com.box.sdk.BoxItem;

import java.net.URLConnection;

/**
 * A Box file or folder.
 */
public class BoxContent extends AlfrescoContentRepresentation {

    public BoxContent(BoxItem.Info item, SimpleContentTypeMapper mapper) {
        // The item counts as a folder when its info is a BoxFolder.Info. The MIME type is guessed
        // from the name, so notes.txt gives text/plain, and an unknown name gives null.
        super(item.getID(), item.getName(), item instanceof BoxFolder.Info, URLConnection.guessContentTypeFromName(item.getName()),
                item.getModifiedAt(), mapper);
    }
}
