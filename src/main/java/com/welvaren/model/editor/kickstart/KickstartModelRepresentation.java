package com.welvaren.model.editor.kickstart;

import com.welvaren.domain.editor.AbstractModel;
import com.welvaren.model.editor.ModelRepresentation;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * A step model with its steps: {"steps": [{"id", "name", "assignee", "candidateGroups", "formId"}, ...]}.
 */
public class KickstartModelRepresentation extends ModelRepresentation {

    /**
     * Raw JSON that can't be replaced after construction: there is no setter and no empty
     * constructor.
     */
    protected JsonNode json;

    public KickstartModelRepresentation(AbstractModel model, JsonNode json) {
        super(model);
        this.json = json;
    }

    public JsonNode getJson() {
        return json;
    }
}
