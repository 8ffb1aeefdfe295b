package com.welvaren.model.runtime;

import com.welvaren.model.common.AbstractRepresentation;

/**
 * An option of a field, as a REST endpoint offers it.
 */
public class FormValueRepresentation extends AbstractRepresentation {

    protected String id;
    protected String name;

    /**
     * Both id and name are fixed at construction, since the class has no setters.
     */
    public FormValueRepresentation(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
