package com.welvaren.model.runtime;

import com.welvaren.model.common.AbstractRepresentation;

import java.util.Map;

/**
 * Which process to start, its name, and the values it starts with as variables.
 */
public class CreateProcessInstanceRepresentation extends AbstractRepresentation {

    protected String processDefinitionId;
    protected String name;
    protected Map<String, Object> values;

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
}
