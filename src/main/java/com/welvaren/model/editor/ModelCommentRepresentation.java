/*
 * Carries one comment on a model to and from the API. It is built either empty and filled through
 * setters, or copied from a stored ModelComment.
 */
package com.welvaren.model.editor;

import com.welvaren.domain.editor.ModelComment;
import com.welvaren.model.common.AbstractRepresentation;

import java.util.Date;

public class ModelCommentRepresentation extends AbstractRepresentation {

    protected Long id;
    protected String message;
    protected Date created;
    protected Long createdBy;

    /**
     * Leaves every field null; the setters fill it.
     */
    public ModelCommentRepresentation() {
    }

    /**
     * Copies id, message, creation time and author from the stored comment; a null argument throws
     * NullPointerException.
     */
    public ModelCommentRepresentation(ModelComment comment) {
        this.id = comment.getId();
        this.message = comment.getMessage();
        this.created = comment.getCreated();
        this.createdBy = comment.getCreatedBy();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Long getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(Long createdBy) {
        this.createdBy = createdBy;
    }
}
