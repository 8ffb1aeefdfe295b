/*
 * Stand-in for the process engine's API (see README): a user or a group tied to a task or a
 * process instance, e.g. as candidate or participant.
 */
package org.activiti.engine.task;

public class IdentityLink {

    public static final String CANDIDATE = "candidate";
    public static final String PARTICIPANT = "participant";
    public static final String STARTER = "starter";
    public static final String ASSIGNEE = "assignee";
    public static final String OWNER = "owner";

    private final String type;
    private final String userId;
    private final String groupId;
    private final String taskId;
    private final String processInstanceId;

    public IdentityLink(String type, String userId, String groupId, String taskId, String processInstanceId) {
        this.type = type;
        this.userId = userId;
        this.groupId = groupId;
        this.taskId = taskId;
        this.processInstanceId = processInstanceId;
    }

    public String getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getProcessInstanceId() {
        return processInstanceId;
    }
}
