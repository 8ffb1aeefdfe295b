/*
 * Stand-in for the process engine's API (see README): open tasks and what is done with them.
 */
package org.activiti.engine;

import org.activiti.engine.impl.InMemoryProcessEngine;
import org.activiti.engine.task.IdentityLink;
import org.activiti.engine.task.Task;
import org.activiti.engine.task.TaskQuery;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class TaskService {

    private final InMemoryProcessEngine engine;

    public TaskService(InMemoryProcessEngine engine) {
        this.engine = engine;
    }

    public TaskQuery createTaskQuery() {
        return new TaskQuery(engine::openTasks, task -> task.getProcessDefinitionId() != null
                ? engine.getProcessDefinition(task.getProcessDefinitionId()).getKey() : null);
    }

    /**
     * A new standalone task, saved by saveTask.
     */
    public Task newTask() {
        return new Task(null);
    }

    public void saveTask(Task task) {
        engine.saveTask(task);
    }

    public void deleteTask(String taskId) {
        engine.deleteTask(taskId);
    }

    public void complete(String taskId) {
        engine.complete(taskId, null);
    }

    public void complete(String taskId, Map<String, Object> variables) {
        engine.complete(taskId, variables);
    }

    /**
     * Makes the user the assignee; null unclaims the task.
     */
    public void claim(String taskId, String userId) {
        Task task = engine.getOpenTask(taskId);
        // A task claimed by another user throws a plain ActivitiException here, unlike Activiti,
        // which throws its subclass ActivitiTaskAlreadyClaimedException.
        if (userId != null && task.getAssignee() != null && !userId.equals(task.getAssignee())) {
            throw new ActivitiException("Task " + taskId + " is already claimed by someone else");
        }
        engine.setAssignee(taskId, userId);
    }

    public void setAssignee(String taskId, String userId) {
        engine.setAssignee(taskId, userId);
    }

    public void delegateTask(String taskId, String userId) {
        engine.delegate(taskId, userId);
    }

    public void resolveTask(String taskId) {
        engine.resolve(taskId);
    }

    /**
     * The task's local variables over those of its process.
     */
    public Map<String, Object> getVariables(String taskId) {
        Task task = engine.getOpenTask(taskId);
        Map<String, Object> variables = new LinkedHashMap<>();
        if (task.getProcessInstanceId() != null) {
            variables.putAll(engine.getProcessInstance(task.getProcessInstanceId()).getVariables());
        }
        variables.putAll(task.getLocalVariables());
        return variables;
    }

    public Map<String, Object> getVariablesLocal(String taskId) {
        return engine.getOpenTask(taskId).getLocalVariables();
    }

    /**
     * Sets a variable of the task's process, or a local one of a standalone task.
     */
    public void setVariable(String taskId, String name, Object value) {
        // The stub always writes a process task's variable to its process, even when a local
        // variable of that name exists. Activiti instead updates that local variable, so a local
        // of the same name still wins in getVariables here.
        Task task = engine.getOpenTask(taskId);
        (task.getProcessInstanceId() != null ? engine.getProcessInstance(task.getProcessInstanceId()).getVariables()
                : task.getLocalVariables()).put(name, value);
    }

    public void setVariableLocal(String taskId, String name, Object value) {
        engine.getOpenTask(taskId).getLocalVariables().put(name, value);
    }

    public void removeVariableLocal(String taskId, String name) {
        engine.getOpenTask(taskId).getLocalVariables().remove(name);
    }

    /**
     * The task's candidates and participants, and its assignee and owner.
     */
    public List<IdentityLink> getIdentityLinksForTask(String taskId) {
        Task task = engine.getOpenTask(taskId);
        List<IdentityLink> links = engine.getIdentityLinks().stream().filter(link -> taskId.equals(link.getTaskId())).collect(Collectors.toList());
        if (task.getAssignee() != null) {
            links.add(new IdentityLink(IdentityLink.ASSIGNEE, task.getAssignee(), null, taskId, null));
        }
        if (task.getOwner() != null) {
            links.add(new IdentityLink(IdentityLink.OWNER, task.getOwner(), null, taskId, null));
        }
        return links;
    }

    public void addUserIdentityLink(String taskId, String userId, String type) {
        engine.getOpenTask(taskId);
        engine.addIdentityLink(new IdentityLink(type, userId, null, taskId, null));
    }

    public void addGroupIdentityLink(String taskId, String groupId, String type) {
        engine.getOpenTask(taskId);
        engine.addIdentityLink(new IdentityLink(type, null, groupId, taskId, null));
    }

    public void deleteUserIdentityLink(String taskId, String userId, String type) {
        engine.deleteIdentityLink(new IdentityLink(type, userId, null, taskId, null));
    }

    public void deleteGroupIdentityLink(String taskId, String groupId, String type) {
        engine.deleteIdentityLink(new IdentityLink(type, null, groupId, taskId, null));
    }
}
