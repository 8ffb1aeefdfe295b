package com.welvaren.model.runtime;

import com.welvaren.model.common.AbstractRepresentation;

/**
 * The content uploaded into a content field of a process's forms.
 */
public class ProcessContentRepresentation extends AbstractRepresentation {

    protected String fieldId;
    protected String fieldName;

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }
}
