/*
 * Holds one submitted form field as three strings, its id, name and value, used in the formData
 * lists of the log classes.
 */
package com.welvaren.service.common;

/**
 * A field of a submitted form and its value.
 */
public class AuditLogFormData {

    protected String fieldId;
    protected String fieldName;
    protected String value;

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

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
