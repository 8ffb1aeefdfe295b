package com.welvaren.model.reporting;

import com.welvaren.model.common.AbstractRepresentation;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * An uploaded report definition: the report's name, the id of its generator and its parameter
 * definitions (objects with an id, a name, a type and a value).
 */
public class ReportDefinitionRepresentation extends AbstractRepresentation {

    protected String name;
    protected String generator;
    /**
     * Kept as a raw JsonNode tree. Nothing here checks the parameter objects against the id, name,
     * type and value shape.
     */
    protected JsonNode parameters;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGenerator() {
        return generator;
    }

    public void setGenerator(String generator) {
        this.generator = generator;
    }

    public JsonNode getParameters() {
        return parameters;
    }

    public void setParameters(JsonNode parameters) {
        this.parameters = parameters;
    }
}
