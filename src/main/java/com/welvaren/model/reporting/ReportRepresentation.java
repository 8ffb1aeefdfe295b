/*
 * Read-only view of a stored report. The constructor copies the report's id, name, generator id,
 * app id and creation time, then parses the report's stored parameter text into a JSON tree.
 */
package com.welvaren.model.reporting;

import com.welvaren.domain.reporting.Report;
import com.welvaren.model.common.AbstractRepresentation;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Date;

/**
 * A report, with its parameter definitions and their current values.
 */
public class ReportRepresentation extends AbstractRepresentation {

    protected Long id;
    protected String name;
    protected String generatorId;
    protected Long appId;
    protected Date created;
    protected JsonNode parameters;

    /**
     * One mapper shared by every instance; it is only used for readTree and is never reconfigured.
     */
    protected static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    public ReportRepresentation(Report report) {
        this.id = report.getId();
        this.name = report.getName();
        this.generatorId = report.getGeneratorId();
        this.appId = report.getAppId();
        this.created = report.getCreated();
        try {
            // Parses the report's parameter string into a tree; text that is not valid JSON raises
            // JsonProcessingException.
            this.parameters = OBJECT_MAPPER.readTree(report.getParameters());
        } catch (JsonProcessingException e) {
            // Rethrows as an unchecked exception that names the report id, already set above, so
            // callers need not declare the checked exception; the cause is kept.
            throw new IllegalStateException("The parameters of report " + id + " are not JSON", e);
        }
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getGeneratorId() {
        return generatorId;
    }

    public Long getAppId() {
        return appId;
    }

    public Date getCreated() {
        return created;
    }

    public JsonNode getParameters() {
        return parameters;
    }
}
