package com.welvaren.model.editor.form;

import com.welvaren.model.common.AbstractRepresentation;

public class FormFieldRepresentation extends AbstractRepresentation {

    protected String id;
    protected String name;
    protected String type;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
