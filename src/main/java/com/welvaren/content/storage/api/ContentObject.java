/*
 * Pairs a content id with its file; the length and the content are read from the file at call
 * time, not when the object is made.
 */
package com.welvaren.content.storage.api;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stored bytes: a file of the content storage, by its id.
 */
public class ContentObject {

    private final String id;
    private final Path file;

    public ContentObject(String id, Path file) {
        this.id = id;
        this.file = file;
    }

    public String getId() {
        return id;
    }

    public long getContentLength() {
        try {
            return Files.size(file);
        } catch (IOException e) {
            throw new IllegalStateException("The content " + id + " cannot be read", e);
        }
    }

    /**
     * The caller owns the returned stream and must close it; an IOException, such as for a deleted
     * file, becomes an IllegalStateException.
     */
    public InputStream getContent() {
        try {
            return Files.newInputStream(file);
        } catch (IOException e) {
            throw new IllegalStateException("The content " + id + " cannot be read", e);
        }
    }
}
