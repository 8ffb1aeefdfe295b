package com.welvaren.model.runtime;

import com.welvaren.model.common.AbstractRepresentation;

import java.util.Map;

/**
 * Which process to start, its name, and the values it starts with as variables: the values of its
 * start form, if it has one, with the outcome chosen.
 */
public class CreateProcessInstanceRepresentation extends AbstractRepresentation {

    protected String processDefinitionId;
    protected String name;
    /**
     * Values of any JSON type. Jackson fills Object with maps, lists, strings, numbers, booleans
     * or null, so each value must be type-checked before use.
     */
    protected Map<String, Object> values;
    protected String outcome;

    public String getProcessDefinitionId() {
        return processDefinitionId;
    }

    public void setProcessDefinitionId(String processDefinitionId) {
        this.processDefinitionId = processDefinitionId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    public void setValues(Map<String, Object> values) {
        this.values = values;
    }

    public String getOutcome() {
        return outcome;
    }

    public void setOutcome(String outcome) {
        this.outcome = outcome;
    }
}
