/*
 * Plain bean for one entry in a process audit log, filled field by field through setters. It holds
 * the entry's position, type and timestamp; the activity or task it concerns, with assignee and
 * chosen outcome; its start, end and duration; and any form data recorded with it. Fields a caller
 * does not set stay null, apart from the primitive index, which reads 0.
 */
package com.welvaren.model.runtime;

import java.util.Date;
import java.util.List;

public class AuditLogEntryRepresentation {

    /**
     * A primitive int, so an entry whose index is never set reads 0.
     */
    protected int index;
    protected String type;
    protected Date timestamp;
    protected String activityId;
    protected String activityName;
    protected String activityType;
    protected String taskName;
    protected String taskAssignee;
    /**
     * Start and end times are held as strings, while timestamp is a Date, so their text format is
     * whatever the caller stored.
     */
    protected String startTime;
    protected String endTime;
    /**
     * A boxed Long in milliseconds; null means no duration was set.
     */
    protected Long durationInMillis;
    protected String selectedOutcome;
    /**
     * Form field entries of type AuditLogFormDataRepresentation, which adds nothing to
     * AuditLogFormData.
     */
    protected List<AuditLogFormDataRepresentation> formData;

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

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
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

    public List<AuditLogFormDataRepresentation> getFormData() {
        return formData;
    }

    public void setFormData(List<AuditLogFormDataRepresentation> formData) {
        this.formData = formData;
    }
}
