/*
 * Adds the stencil JSON, as a tree, to the stencil set's common model fields, which the parent
 * constructor copies. The default constructor and setter support request binding.
 */
package com.welvaren.model.editor.stencil;

import com.welvaren.domain.editor.AbstractModel;
import com.welvaren.model.editor.ModelRepresentation;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * A stencil set with the stencil JSON its editor loads.
 */
public class StencilInfoDefinition extends ModelRepresentation {

    protected JsonNode json;

    public StencilInfoDefinition() {
    }

    public StencilInfoDefinition(AbstractModel stencilSet, JsonNode json) {
        super(stencilSet);
        this.json = json;
    }

    public JsonNode getJson() {
        return json;
    }

    public void setJson(JsonNode json) {
        this.json = json;
    }
}
