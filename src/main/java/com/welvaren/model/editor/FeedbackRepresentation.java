/*
 * Request body holding a feedback text and the id of the model it concerns; modelId is boxed and
 * may be null.
 */
package com.welvaren.model.editor;

import com.welvaren.model.common.AbstractRepresentation;

public class FeedbackRepresentation extends AbstractRepresentation {

    protected String feedback;
    protected Long modelId;

    public String getFeedback() {
        return feedback;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }
}
