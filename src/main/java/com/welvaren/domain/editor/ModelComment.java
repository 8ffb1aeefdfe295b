package com.welvaren.domain.editor;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A comment on a model, linked by the model's id. It has no setters, so its fields are fixed once
 * it is made.
 */
@Entity
@Table(name = "editor_model_comment")
public class ModelComment {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long modelId;
    private String message;
    private Date created;
    private Long createdBy;

    /**
     * The empty constructor is there for JPA, which needs one to load rows.
     */
    public ModelComment() {
    }

    public ModelComment(Long modelId, String message, Long createdBy) {
        this.modelId = modelId;
        this.message = message;
        this.createdBy = createdBy;
        // The created time is taken when the comment object is built, not when it is saved.
        this.created = new Date();
    }

    public Long getId() {
        return id;
    }

    public Long getModelId() {
        return modelId;
    }

    public String getMessage() {
        return message;
    }

    public Date getCreated() {
        return created;
    }

    public Long getCreatedBy() {
        return createdBy;
    }
}
