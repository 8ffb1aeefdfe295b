package com.welvaren.model.editor.scope;

import com.welvaren.model.common.AbstractRepresentation;

/**
 * A process model, or the overridden model when processModelId is null, and an element of it (all of it when null).
 */
public class ProcessScopeIdentifierRepresentation extends AbstractRepresentation {

    /**
     * Boxed so that null can stand for the overridden model sent with the request instead of a
     * stored one.
     */
    protected Long processModelId;
    /**
     * Null means the whole model.
     */
    protected String processActivityId;

    public Long getProcessModelId() {
        return processModelId;
    }

    public void setProcessModelId(Long processModelId) {
        this.processModelId = processModelId;
    }

    public String getProcessActivityId() {
        return processActivityId;
    }

    public void setProcessActivityId(String processActivityId) {
        this.processActivityId = processActivityId;
    }
}
