/*
 * Collects audit data for one process instance as mutable bean properties: its identity, its
 * definition, the initiator, timing, a list of log entries and decision info. It does not extend
 * AbstractRepresentation, and neither does TaskAuditInfoRepresentation. Each field is set on its
 * own, and nothing in the class derives one field from another.
 */
package com.welvaren.model.runtime;

import java.util.Date;
import java.util.List;

public class ProcessInstanceAuditInfoRepresentation {

    protected String processInstanceId;
    protected String processInstanceName;
    protected String processDefinitionName;
    /**
     * An Integer, so an unset version reads as null, unlike the int version in
     * ProcessInstanceRepresentation, which defaults to 0.
     */
    protected Integer processDefinitionVersion;
    protected String processInstanceInitiator;
    protected Date processInstanceStartTime;
    /**
     * Null until set; an instance whose end time was never supplied keeps null here.
     */
    protected Date processInstanceEndTime;
    /**
     * Stored as given and not derived from the start and end times, so keeping it equal to end
     * minus start is up to whoever sets it (for example, 10:00:00 to 10:00:05 gives 5000).
     */
    protected Long processInstanceDurationInMillis;
    /**
     * Held by reference: setEntries stores the caller's list and getEntries returns it, so edits
     * made through either side are shared.
     */
    protected List<AuditLogEntryRepresentation> entries;
    protected AuditDecisionInfoRepresentation decisionInfo;

    public String getProcessInstanceId() {
        return processInstanceId;
    }

    public void setProcessInstanceId(String processInstanceId) {
        this.processInstanceId = processInstanceId;
    }

    public String getProcessInstanceName() {
        return processInstanceName;
    }

    public void setProcessInstanceName(String processInstanceName) {
        this.processInstanceName = processInstanceName;
    }

    public String getProcessDefinitionName() {
        return processDefinitionName;
    }

    public void setProcessDefinitionName(String processDefinitionName) {
        this.processDefinitionName = processDefinitionName;
    }

    public Integer getProcessDefinitionVersion() {
        return processDefinitionVersion;
    }

    public void setProcessDefinitionVersion(Integer processDefinitionVersion) {
        this.processDefinitionVersion = processDefinitionVersion;
    }

    public String getProcessInstanceInitiator() {
        return processInstanceInitiator;
    }

    public void setProcessInstanceInitiator(String processInstanceInitiator) {
        this.processInstanceInitiator = processInstanceInitiator;
    }

    public Date getProcessInstanceStartTime() {
        return processInstanceStartTime;
    }

    public void setProcessInstanceStartTime(Date processInstanceStartTime) {
        this.processInstanceStartTime = processInstanceStartTime;
    }

    public Date getProcessInstanceEndTime() {
        return processInstanceEndTime;
    }

    public void setProcessInstanceEndTime(Date processInstanceEndTime) {
        this.processInstanceEndTime = processInstanceEndTime;
    }

    public Long getProcessInstanceDurationInMillis() {
        return processInstanceDurationInMillis;
    }

    public void setProcessInstanceDurationInMillis(Long processInstanceDurationInMillis) {
        this.processInstanceDurationInMillis = processInstanceDurationInMillis;
    }

    public List<AuditLogEntryRepresentation> getEntries() {
        return entries;
    }

    public void setEntries(List<AuditLogEntryRepresentation> entries) {
        this.entries = entries;
    }

    public AuditDecisionInfoRepresentation getDecisionInfo() {
        return decisionInfo;
    }

    public void setDecisionInfo(AuditDecisionInfoRepresentation decisionInfo) {
        this.decisionInfo = decisionInfo;
    }
}
