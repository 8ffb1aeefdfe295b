/*
 * Stores each content object as one file, named by its id, in a single folder, and hands back
 * ContentObject handles that read the file on demand. Create picks a random UUID and delegates to
 * update, which overwrites any existing file. Every path goes through file, which checks the id.
 */
package com.welvaren.content.storage;

import com.welvaren.content.storage.api.ContentObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Keeps content as files, one per content object, under the folder that content.storage.folder names.
 */
@Component
public class ContentStorage {

    private final Path folder;

    public ContentStorage(@Value("${content.storage.folder}") String folder) throws IOException {
        // Creates the folder and any missing parents; a folder that already exists is no error.
        this.folder = Files.createDirectories(Paths.get(folder));
    }

    public ContentObject createContentObject(InputStream content) {
        return updateContentObject(UUID.randomUUID().toString(), content);
    }

    public ContentObject updateContentObject(String id, InputStream content) {
        try {
            // Files.copy reads the stream to its end but leaves it open, so the caller has to
            // close it.
            Files.copy(content, file(id), StandardCopyOption.REPLACE_EXISTING);
            return new ContentObject(id, file(id));
        } catch (IOException e) {
            throw new IllegalStateException("The content could not be stored", e);
        }
    }

    public ContentObject getContentObject(String id) {
        if (!Files.exists(file(id))) {
            throw new IllegalStateException("No content is stored with id " + id);
        }
        return new ContentObject(id, file(id));
    }

    public void deleteContentObject(String id) {
        try {
            Files.deleteIfExists(file(id));
        } catch (IOException e) {
            throw new IllegalStateException("The content " + id + " could not be deleted", e);
        }
    }

    protected Path file(String id) {
        // An id must be one or more letters, digits, underscores or hyphens. A UUID passes, but an
        // id with a slash or dot, or an empty id, is refused, so the resolved path stays inside
        // the folder.
        if (!id.matches("[\\w-]+")) {
            throw new IllegalArgumentException("Not a content id: " + id);
        }
        return folder.resolve(id);
    }
}
