/*
 * Read-only view of one recorded decision table run. It is built from a DecisionAudit entity plus
 * an audit trail that the caller has already parsed into a JsonNode. The class has no setters and
 * no no-argument constructor.
 */
package com.welvaren.model.runtime;

import com.welvaren.domain.runtime.DecisionAudit;
import com.welvaren.model.common.AbstractRepresentation;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Date;

/**
 * A run of a decision table; its audit trail is {"inputVariables", "appliedRules": [{"title", "expressions": [{"variable", "type", "value"}]}], "calculatedValues": [{"name", "value"}]}.
 */
public class DecisionAuditRepresentation extends AbstractRepresentation {

    protected Long id;
    protected Long decisionTableId;
    protected String decisionKey;
    protected Long dmnDeploymentId;
    protected String processInstanceId;
    protected String activityId;
    protected Date created;
    protected JsonNode auditTrailJson;

    /**
     * Copies seven fields from the entity. The trail comes from the second argument, not from the
     * entity, and is stored as passed, so a null node stays null.
     */
    public DecisionAuditRepresentation(DecisionAudit audit, JsonNode auditTrailJson) {
        this.id = audit.getId();
        this.decisionTableId = audit.getDecisionTableId();
        this.decisionKey = audit.getDecisionKey();
        this.dmnDeploymentId = audit.getDmnDeploymentId();
        this.processInstanceId = audit.getProcessInstanceId();
        this.activityId = audit.getActivityId();
        this.created = audit.getCreated();
        this.auditTrailJson = auditTrailJson;
    }

    public Long getId() {
        return id;
    }

    public Long getDecisionTableId() {
        return decisionTableId;
    }

    public String getDecisionKey() {
        return decisionKey;
    }

    public Long getDmnDeploymentId() {
        return dmnDeploymentId;
    }

    public String getProcessInstanceId() {
        return processInstanceId;
    }

    public String getActivityId() {
        return activityId;
    }

    public Date getCreated() {
        return created;
    }

    public JsonNode getAuditTrailJson() {
        return auditTrailJson;
    }
}
