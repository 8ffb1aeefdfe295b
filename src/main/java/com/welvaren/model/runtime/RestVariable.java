package com.welvaren.model.runtime;

import com.welvaren.model.common.AbstractRepresentation;

/**
 * A variable: its name, type (string, integer, long, double, boolean, date), value and scope (global for a process's, local for a task's).
 */
public class RestVariable extends AbstractRepresentation {

    protected String name;
    protected String type;
    /**
     * The value is held as an Object and the type as a string. Nothing here checks that they
     * agree, or that scope is global or local.
     */
    protected Object value;
    protected String scope;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }
}
