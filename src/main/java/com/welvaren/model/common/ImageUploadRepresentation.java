/*
 * Carries the id and name of a stored picture out to the API; the constructor sets both once, and
 * there are no setters.
 */
package com.welvaren.model.common;

/**
 * The stored picture that an upload made.
 */
public class ImageUploadRepresentation extends AbstractRepresentation {

    protected Long id;
    protected String name;

    public ImageUploadRepresentation(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
