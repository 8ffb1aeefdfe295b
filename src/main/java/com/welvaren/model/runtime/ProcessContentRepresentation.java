/*
 * Groups a list of RelatedContentRepresentation items under one field, identified by fieldId and
 * labelled by fieldName.
 */
package com.welvaren.model.runtime;

import com.welvaren.model.common.AbstractRepresentation;

import java.util.List;

/**
 * The content uploaded into a content field of a process's forms.
 */
public class ProcessContentRepresentation extends AbstractRepresentation {

    protected String fieldId;
    protected String fieldName;
    /**
     * Kept by reference: setContent stores the list it is given and getContent returns that same
     * list, so a change made through either side is seen by both.
     */
    protected List<RelatedContentRepresentation> content;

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

    public List<RelatedContentRepresentation> getContent() {
        return content;
    }

    public void setContent(List<RelatedContentRepresentation> content) {
        this.content = content;
    }
}
