/*
 * Holds one entry of the list in ProcessInstanceAuditInfo as plain fields with getters and
 * setters. The submitted form fields are a list of AuditLogFormData. There is no logic beyond
 * storing what the setters are given.
 */
package com.welvaren.service.common;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * What happened at an element of a process: when, who and with what form data.
 */
public class AuditLogEntry {

    /**
     * A primitive int, so an entry never given an index reads as 0.
     */
    protected int index;
    protected String type;
    /**
     * The Date setters store the object passed, not a copy, so later changes to it show here.
     */
    protected Date timestamp;
    protected String activityId;
    protected String activityName;
    protected String activityType;
    protected String taskName;
    protected String taskAssignee;
    protected Date startTime;
    protected Date endTime;
    /**
     * A Long rather than a long, so it stays null until set; nothing here derives it from the
     * start and end times.
     */
    protected Long durationInMillis;
    protected String selectedOutcome;
    /**
     * Starts as an empty list, so an entry without form data holds an empty list rather than null,
     * unless setFormData is given null.
     */
    protected List<AuditLogFormData> formData = new ArrayList<>();

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getActivityType() {
        return activityType;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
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

    public Long getDurationInMillis() {
        return durationInMillis;
    }

    public void setDurationInMillis(Long durationInMillis) {
        this.durationInMillis = durationInMillis;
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
     * Replaces the list rather than copying it, so later changes to the passed list show here.
     */
    public void setFormData(List<AuditLogFormData> formData) {
        this.formData = formData;
    }
}
