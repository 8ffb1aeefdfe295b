/*
 * Holds the fields of one task as it passes through the REST layer, with plain getters and setters
 * and no logic. Process links are string ids, the assignee is a nested LightUserRepresentation,
 * and timing is kept as Date values plus a Long duration. Nothing is validated or derived here. A
 * caller sets each field, and an unset reference field reads back as null.
 */
package com.welvaren.model.runtime;

import com.welvaren.model.common.AbstractRepresentation;
import com.welvaren.model.idm.LightUserRepresentation;

import java.util.Date;

/**
 * A task, open or completed. A task is delegated while its delegationState is PENDING.
 */
public class TaskRepresentation extends AbstractRepresentation {

    protected String id;
    protected String name;
    protected String description;
    protected LightUserRepresentation assignee;
    /**
     * The Date getters and setters hand over the same object, so changing a returned Date also
     * changes this task's created, due or end date; copy it first if that must not happen.
     */
    protected Date created;
    protected Date dueDate;
    protected Date endDate;
    /**
     * Boxed, so a task without a duration reads null; this class does not fix its unit.
     */
    protected Long duration;
    /**
     * Primitive int, so a task whose priority was never set reports 0, not null, and a client
     * cannot tell the two apart.
     */
    protected int priority;
    protected String parentTaskId;
    protected String processInstanceId;
    protected String processDefinitionId;
    protected String processDefinitionName;
    protected String formKey;
    /**
     * Stored as a plain string, and the setter accepts any value, including null.
     */
    protected String delegationState;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public LightUserRepresentation getAssignee() {
        return assignee;
    }

    public void setAssignee(LightUserRepresentation assignee) {
        this.assignee = assignee;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getParentTaskId() {
        return parentTaskId;
    }

    public void setParentTaskId(String parentTaskId) {
        this.parentTaskId = parentTaskId;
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

    public String getProcessDefinitionName() {
        return processDefinitionName;
    }

    public void setProcessDefinitionName(String processDefinitionName) {
        this.processDefinitionName = processDefinitionName;
    }

    public String getFormKey() {
        return formKey;
    }

    public void setFormKey(String formKey) {
        this.formKey = formKey;
    }

    public String getDelegationState() {
        return delegationState;
    }

    public void setDelegationState(String delegationState) {
        this.delegationState = delegationState;
    }
}
