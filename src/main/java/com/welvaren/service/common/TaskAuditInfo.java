/*
 * Holds the log of one task: its id and name, the process instance and definition it belongs to,
 * its assignee, times, selected outcome and submitted form fields. It has only getters and
 * setters, and each setter stores the reference it gets.
 */
package com.welvaren.service.common;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The log of a task: who did it, when, with what outcome and form data.
 */
public class TaskAuditInfo {

    protected String taskId;
    protected String taskName;
    protected String processInstanceId;
    protected String processDefinitionName;
    /**
     * Integer, so it stays null when not set.
     */
    protected Integer processDefinitionVersion;
    protected String assignee;
    protected Date startTime;
    protected Date endTime;
    protected String selectedOutcome;
    /**
     * Starts empty, so a task with no form data reports an empty list, not null.
     */
    protected List<AuditLogFormData> formData = new ArrayList<>();

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getProcessInstanceId() {
        return processInstanceId;
    }

    public void setProcessInstanceId(String processInstanceId) {
        this.processInstanceId = processInstanceId;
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

    public String getAssignee() {
        return assignee;
    }

    public void setAssignee(String assignee) {
        this.assignee = assignee;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public String getSelectedOutcome() {
        return selectedOutcome;
    }

    public void setSelectedOutcome(String selectedOutcome) {
        this.selectedOutcome = selectedOutcome;
    }

    public List<AuditLogFormData> getFormData() {
        return formData;
    }

    /**
     * Replaces the list itself, so passing null makes getFormData return null.
     */
    public void setFormData(List<AuditLogFormData> formData) {
        this.formData = formData;
    }
}
