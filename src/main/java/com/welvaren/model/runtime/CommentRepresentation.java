/*
 * A comment held as a bean: an id, the message text, the creation time and the author. Every field
 * starts null and is filled through setters.
 */
package com.welvaren.model.runtime;

import com.welvaren.model.common.AbstractRepresentation;
import com.welvaren.model.idm.LightUserRepresentation;

import java.util.Date;

public class CommentRepresentation extends AbstractRepresentation {

    protected Long id;
    protected String message;
    protected Date created;
    /**
     * The author is a nested summary user form rather than a bare id, so the author's details
     * travel inside the comment object.
     */
    protected LightUserRepresentation createdBy;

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

    public LightUserRepresentation getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(LightUserRepresentation createdBy) {
        this.createdBy = createdBy;
    }
}
