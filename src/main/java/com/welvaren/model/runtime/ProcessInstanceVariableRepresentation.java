/*
 * Holds one variable as an id, a type string and a value, all set once in the constructor and
 * readable only through getters.
 */
package com.welvaren.model.runtime;

import com.welvaren.model.common.AbstractRepresentation;

/**
 * A variable of a process instance, as its history keeps it.
 */
public class ProcessInstanceVariableRepresentation extends AbstractRepresentation {

    protected String id;
    protected String type;
    /**
     * Typed as Object, so any value, including null, is kept exactly as passed.
     */
    protected Object value;

    public ProcessInstanceVariableRepresentation(String id, String type, Object value) {
        this.id = id;
        this.type = type;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }
}
