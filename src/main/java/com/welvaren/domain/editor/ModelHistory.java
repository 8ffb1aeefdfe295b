package com.welvaren.domain.editor;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A version of a model that a newer one replaced.
 */
@Entity
@Table(name = "editor_model_history")
public class ModelHistory extends AbstractModel {

    /**
     * The id of the Model this is a version of; the inherited id is this row's own.
     */
    private Long modelId;

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }
}
