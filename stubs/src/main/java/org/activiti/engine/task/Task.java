/*
 * Stand-in for the process engine's API (see README): a task, while it is open and, with its end
 * time set, in the history. A delegated task's delegation state is PENDING until it is resolved.
 */
package org.activiti.engine.task;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Unlike the engine, where Task is an interface, this stub is a mutable class with public setters
 * and a settable id.
 */
public class Task {

    /**
     * Delegation state is a plain string here; the engine uses its DelegationState enum with
     * PENDING and RESOLVED.
     */
    public static final String DELEGATION_PENDING = "PENDING";
    public static final String DELEGATION_RESOLVED = "RESOLVED";

    private String id;
    private String name;
    private String description;
    private String assignee;
    private String owner;
    private String delegationState;
    private Date dueDate;
    private int priority = 50;
    private Date createTime;
    private Date endTime;
    private String processInstanceId;
    private String processDefinitionId;
    private String taskDefinitionKey;
    private String formKey;
    private String parentTaskId;
    private String tenantId;
    private final Map<String, Object> localVariables = new LinkedHashMap<>();

    public Task(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAssignee() {
        return assignee;
    }

    public void setAssignee(String assignee) {
        this.assignee = assignee;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getDelegationState() {
        return delegationState;
    }

    public void setDelegationState(String delegationState) {
        this.delegationState = delegationState;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public String getProcessInstanceId() {
        return processInstanceId;
    }

    public void setProcessInstanceId(String processInstanceId) {
        this.processInstanceId = processInstanceId;
    }

    public String getProcessDefinitionId() {
        return processDefinitionId;
    }

    public void setProcessDefinitionId(String processDefinitionId) {
        this.processDefinitionId = processDefinitionId;
    }

    public String getTaskDefinitionKey() {
        return taskDefinitionKey;
    }

    public void setTaskDefinitionKey(String taskDefinitionKey) {
        this.taskDefinitionKey = taskDefinitionKey;
    }

    public String getFormKey() {
        return formKey;
    }

    public void setFormKey(String formKey) {
        this.formKey = formKey;
    }

    public String getParentTaskId() {
        return parentTaskId;
    }

    public void setParentTaskId(String parentTaskId) {
        this.parentTaskId = parentTaskId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    /**
     * Used by the engine when a new task is saved.
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * The engine offers a duration on historic task instances, not on Task; here it is computed
     * from createTime and endTime.
     */
    public Long getDurationInMillis() {
        return endTime != null ? endTime.getTime() - createTime.getTime() : null;
    }

    public Map<String, Object> getLocalVariables() {
        return localVariables;
    }
}
