/*
 * Stand-in for the process engine's API (see README): a visit of a running process to an element.
 */
package org.activiti.engine.history;

import java.util.Date;

public class HistoricActivityInstance {

    private final String processInstanceId;
    private final String activityId;
    private final String activityName;
    private final String activityType;
    private final Date startTime;
    private String taskId;
    private String assignee;
    private Date endTime;

    public HistoricActivityInstance(String processInstanceId, String activityId, String activityName, String activityType, Date startTime) {
        this.processInstanceId = processInstanceId;
        this.activityId = activityId;
        this.activityName = activityName;
        this.activityType = activityType;
        this.startTime = startTime;
    }

    public String getProcessInstanceId() {
        return processInstanceId;
    }

    public String getActivityId() {
        return activityId;
    }

    public String getActivityName() {
        return activityName;
    }

    public String getActivityType() {
        return activityType;
    }

    public Date getStartTime() {
        return startTime;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getAssignee() {
        return assignee;
    }

    public void setAssignee(String assignee) {
        this.assignee = assignee;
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
}
