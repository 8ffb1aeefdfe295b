package com.welvaren.model.editor.decisiontable;

import com.welvaren.domain.editor.AbstractModel;
import com.welvaren.model.editor.ModelRepresentation;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * A decision table model with its definition: {"hitPolicy": "FIRST" or "ANY", "inputExpressions": [{"id", "variableId", "type"}], "outputExpressions": [{"id", "variableId", "type"}], "rules": [{"inputEntries": {inputId: condition}, "outputEntries": {outputId: expression}}]}. A condition is "-" (any value), a value, or an operator (==, !=, <, <=, >, >=) and a value.
 */
public class DecisionTableRepresentation extends ModelRepresentation {

    /**
     * Kept as raw JSON, so its shape (hit policy, expressions, rules) is not checked when set or
     * read.
     */
    protected JsonNode decisionTableDefinition;

    public DecisionTableRepresentation() {
    }

    /**
     * Holds the same node that was passed in, so later changes to that node show in this object.
     */
    public DecisionTableRepresentation(AbstractModel model, JsonNode decisionTableDefinition) {
        super(model);
        this.decisionTableDefinition = decisionTableDefinition;
    }

    public JsonNode getDecisionTableDefinition() {
        return decisionTableDefinition;
    }

    public void setDecisionTableDefinition(JsonNode decisionTableDefinition) {
        this.decisionTableDefinition = decisionTableDefinition;
    }
}
