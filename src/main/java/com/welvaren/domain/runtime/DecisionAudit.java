/*
 * Records one run of a decision table as a row of runtime_decision_audit: which table and
 * deployment were used, the decision key, the process instance and activity it ran in, the tenant,
 * the time, and the whole audit trail as JSON text in a large-object column.
 */
package com.welvaren.domain.runtime;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

/**
 * A run of a decision table in a process: its inputs, the rules that matched and the values calculated.
 */
@Entity
@Table(name = "runtime_decision_audit")
public class DecisionAudit {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * The table is held both by numeric id and by decisionKey; they are set independently and
     * nothing here keeps them consistent.
     */
    private Long decisionTableId;
    private String decisionKey;
    private Long dmnDeploymentId;
    private String processInstanceId;
    private String activityId;
    private Long tenantId;
    /**
     * Not filled automatically; callers set the time of the run.
     */
    private Date created;

    /**
     * The trail is one JSON string that this class does not parse, so the inputs, matched rules
     * and calculated values can only be read by code that parses this text.
     */
    @Lob
    private String auditTrailJson;

    public Long getId() {
        return id;
    }

    public Long getDecisionTableId() {
        return decisionTableId;
    }

    public void setDecisionTableId(Long decisionTableId) {
        this.decisionTableId = decisionTableId;
    }

    public String getDecisionKey() {
        return decisionKey;
    }

    public void setDecisionKey(String decisionKey) {
        this.decisionKey = decisionKey;
    }

    public Long getDmnDeploymentId() {
        return dmnDeploymentId;
    }

    public void setDmnDeploymentId(Long dmnDeploymentId) {
        this.dmnDeploymentId = dmnDeploymentId;
    }

    public String getProcessInstanceId() {
        return processInstanceId;
    }

    public void setProcessInstanceId(String processInstanceId) {
        this.processInstanceId = processInstanceId;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public Long getTenantId() {
        return tenantId;
    }

    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public String getAuditTrailJson() {
        return auditTrailJson;
    }

    public void setAuditTrailJson(String auditTrailJson) {
        this.auditTrailJson = auditTrailJson;
    }
}
