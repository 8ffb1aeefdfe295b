/*
 * Request for several scopes at once: a list of identifiers, each naming a model and an element,
 * and an optional model JSON. Identifiers with a null processModelId refer to that model JSON.
 */
package com.welvaren.model.editor.scope;

import com.welvaren.model.common.AbstractRepresentation;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

public class ProcessScopesRequestRepresentation extends AbstractRepresentation {

    protected List<ProcessScopeIdentifierRepresentation> identifiers;
    /**
     * Raw JSON tree of the model, kept as sent.
     */
    protected JsonNode overriddenModel;

    public List<ProcessScopeIdentifierRepresentation> getIdentifiers() {
        return identifiers;
    }

    public void setIdentifiers(List<ProcessScopeIdentifierRepresentation> identifiers) {
        this.identifiers = identifiers;
    }

    public JsonNode getOverriddenModel() {
        return overriddenModel;
    }

    public void setOverriddenModel(JsonNode overriddenModel) {
        this.overriddenModel = overriddenModel;
    }
}
