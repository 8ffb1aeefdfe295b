/*
 * Carries a single form model id, held as a Long and read and set through its accessors.
 */
package com.welvaren.service.runtime.dto;

/**
 * A form model, by id.
 */
public class FormIdentifierRepresentation {

    protected Long formId;

    public Long getFormId() {
        return formId;
    }

    public void setFormId(Long formId) {
        this.formId = formId;
    }
}
