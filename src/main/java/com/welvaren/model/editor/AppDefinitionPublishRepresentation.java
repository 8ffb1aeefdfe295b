/*
 * Holds a single comment for a publish request body, read and written through a getter and setter.
 */
package com.welvaren.model.editor;

import com.welvaren.model.common.AbstractRepresentation;

public class AppDefinitionPublishRepresentation extends AbstractRepresentation {

    protected String comment;

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
