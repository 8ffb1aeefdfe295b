/*
 * Bean for one form field, held in a form definition's field list and, through columns, inside
 * other fields. A dynamic-table field holds its columns as further FormFieldRepresentation
 * objects, so a form is a tree of fields.
 */
package com.welvaren.model.editor.form;

import com.welvaren.model.common.AbstractRepresentation;

import java.util.List;

/**
 * A field of a form and its value. A dropdown or radio-buttons field takes its options from the list,
 * or from restUrl (relative to the endpoint configuration restEndpointId when given); so do the
 * columns of a dynamic-table field.
 */
public class FormFieldRepresentation extends AbstractRepresentation {

    protected String id;
    protected String name;
    protected String type;
    /**
     * These are primitive booleans, so an absent value reads as false: a field is optional and
     * editable unless set otherwise.
     */
    protected boolean required;
    protected boolean readOnly;
    protected List<OptionRepresentation> options;
    protected String restUrl;
    protected Long restEndpointId;
    /**
     * Each column is the same type as this field, so it can carry its own options, restUrl and
     * nested columns.
     */
    protected List<FormFieldRepresentation> columns;
    /**
     * Typed as Object, so the value may be a string, number, list or map, whatever the binding
     * produced. Callers must check its type before using it.
     */
    protected Object value;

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

    public Long getRestEndpointId() {
        return restEndpointId;
    }

    public void setRestEndpointId(Long restEndpointId) {
        this.restEndpointId = restEndpointId;
    }

    public List<FormFieldRepresentation> getColumns() {
        return columns;
    }

    public void setColumns(List<FormFieldRepresentation> columns) {
        this.columns = columns;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
