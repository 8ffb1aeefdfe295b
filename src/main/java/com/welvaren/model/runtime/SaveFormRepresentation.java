/*
 * Pairs a form id with a map of values as mutable properties; both are null until set.
 */
package com.welvaren.model.runtime;

import com.welvaren.model.common.AbstractRepresentation;

import java.util.Map;

/**
 * The values of a form's fields, by field id.
 */
public class SaveFormRepresentation extends AbstractRepresentation {

    protected Long formId;
    /**
     * The map is stored and returned by reference, so later changes to it are seen through
     * getValues.
     */
    protected Map<String, Object> values;

    public Long getFormId() {
        return formId;
    }

    public void setFormId(Long formId) {
        this.formId = formId;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    public void setValues(Map<String, Object> values) {
        this.values = values;
    }
}
