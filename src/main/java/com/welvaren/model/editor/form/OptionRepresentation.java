package com.welvaren.model.editor.form;

import com.welvaren.model.common.AbstractRepresentation;

/**
 * A choice with an id and a name: an option of a field, or an outcome of a form.
 */
public class OptionRepresentation extends AbstractRepresentation {

    /**
     * Both are free strings; nothing here makes ids unique within a list.
     */
    protected String id;
    protected String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
