package com.welvaren.model.editor.form;

import com.welvaren.model.common.AbstractRepresentation;

import java.util.List;

/**
 * A field of a form. A dropdown or radio-buttons field takes its options from the list, or from restUrl.
 */
public class FormFieldRepresentation extends AbstractRepresentation {

    protected String id;
    protected String name;
    protected String type;
    protected boolean required;
    protected boolean readOnly;
    protected List<OptionRepresentation> options;
    protected String restUrl;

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

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public List<OptionRepresentation> getOptions() {
        return options;
    }

    public void setOptions(List<OptionRepresentation> options) {
        this.options = options;
    }

    public String getRestUrl() {
        return restUrl;
    }

    public void setRestUrl(String restUrl) {
        this.restUrl = restUrl;
    }
}
