/*
 * Holds query criteria for tasks as plain mutable properties, with a getter and setter per field
 * and no validation. Every field uses a wrapper or String type, so each unset criterion reads as
 * null. Unlike the process-instance query, it carries no sort or order fields, and its date bounds
 * are on due dates rather than on start or finish times.
 */
package com.welvaren.model.runtime;

import com.welvaren.model.common.AbstractRepresentation;

import java.util.Date;

/**
 * Criteria on tasks, open and completed; null criteria match all.
 */
public class HistoricTaskInstanceQueryRepresentation extends AbstractRepresentation {

    protected String taskId;
    protected String processInstanceId;
    protected String processDefinitionId;
    protected String processDefinitionKey;
    protected String taskName;
    protected String taskAssignee;
    /**
     * A Boolean, so it has three states: TRUE, FALSE, or null when unset.
     */
    protected Boolean finished;
    protected Date dueAfter;
    protected Date dueBefore;
    /**
     * Paging values; as Integer they stay null until set, and unboxing an unset one into an int
     * throws NullPointerException.
     */
    protected Integer start;
    protected Integer size;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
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

    public String getProcessDefinitionKey() {
        return processDefinitionKey;
    }

    public void setProcessDefinitionKey(String processDefinitionKey) {
        this.processDefinitionKey = processDefinitionKey;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getTaskAssignee() {
        return taskAssignee;
    }

    public void setTaskAssignee(String taskAssignee) {
        this.taskAssignee = taskAssignee;
    }

    public Boolean getFinished() {
        return finished;
    }

    public void setFinished(Boolean finished) {
        this.finished = finished;
    }

    public Date getDueAfter() {
        return dueAfter;
    }

    public void setDueAfter(Date dueAfter) {
        this.dueAfter = dueAfter;
    }

    public Date getDueBefore() {
        return dueBefore;
    }

    public void setDueBefore(Date dueBefore) {
        this.dueBefore = dueBefore;
    }

    public Integer getStart() {
        return start;
    }

    public void setStart(Integer start) {
        this.start = start;
    }

    public Integer getSize() {
        return size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }
}
