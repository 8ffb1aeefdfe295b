/*
 * Stand-in for the process engine's API (see README): a run of a process, while it runs and, with
 * its end time set, in the history.
 */
package org.activiti.engine.runtime;

import org.activiti.engine.delegate.DelegateExecution;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Unlike the engine, where ProcessInstance is an interface, this stub is a class that also
 * implements the DelegateExecution passed to delegates.
 */
public class ProcessInstance implements DelegateExecution {

    private final String id;
    private final String processDefinitionId;
    private final String processDefinitionKey;
    private final String businessKey;
    private final String tenantId;
    private final String startUserId;
    private final Date startTime;
    private final Map<String, Object> variables = new LinkedHashMap<>();
    /** Per joining parallel gateway, how many of its incoming flows have arrived. */
    private final Map<String, Integer> joinArrivals = new HashMap<>();
    private String name;
    private String currentActivityId;
    private Date endTime;
    private boolean suspended;

    public ProcessInstance(String id, String processDefinitionId, String processDefinitionKey, String businessKey, String tenantId,
            String startUserId, Date startTime) {
        this.id = id;
        this.processDefinitionId = processDefinitionId;
        this.processDefinitionKey = processDefinitionKey;
        this.businessKey = businessKey;
        this.tenantId = tenantId;
        this.startUserId = startUserId;
        this.startTime = startTime;
    }

    public String getId() {
        return id;
    }

    @Override
    public String getProcessInstanceId() {
        return id;
    }

    @Override
    public String getCurrentActivityId() {
        return currentActivityId;
    }

    public void setCurrentActivityId(String currentActivityId) {
        this.currentActivityId = currentActivityId;
    }

    public String getProcessDefinitionId() {
        return processDefinitionId;
    }

    public String getProcessDefinitionKey() {
        return processDefinitionKey;
    }

    public String getBusinessKey() {
        return businessKey;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getStartUserId() {
        return startUserId;
    }

    public Date getStartTime() {
        return startTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Long getDurationInMillis() {
        return endTime != null ? endTime.getTime() - startTime.getTime() : null;
    }

    public boolean isEnded() {
        return endTime != null;
    }

    public boolean isSuspended() {
        return suspended;
    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    @Override
    public Map<String, Object> getVariables() {
        // Returns the live map, so changes write through to the instance; the engine's
        // getVariables builds a new map.
        return variables;
    }

    @Override
    public Object getVariable(String name) {
        return variables.get(name);
    }

    @Override
    public void setVariable(String name, Object value) {
        variables.put(name, value);
    }

    public Map<String, Integer> getJoinArrivals() {
        return joinArrivals;
    }
}
