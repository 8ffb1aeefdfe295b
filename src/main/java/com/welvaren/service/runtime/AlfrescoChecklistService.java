/*
 * Lists, adds and orders the subtasks that form a task's checklist. Items are the task instances
 * from the history service whose parent id is the task. Their order is a list of ids stored as a
 * local variable on the parent task. getChecklist reads the parent through getReadableTask, while
 * addSubtask and orderChecklist go through getActionableTask first.
 */
package com.welvaren.service.runtime;

import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.runtime.ChecklistOrderRepresentation;
import com.welvaren.model.runtime.TaskRepresentation;
import com.welvaren.security.SecurityUtils;
import com.welvaren.service.exception.BadRequestException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.activiti.engine.HistoryService;
import org.activiti.engine.TaskService;
import org.activiti.engine.task.Task;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * A task's checklist: its subtasks, in the order kept in the task's local variable checklistOrder.
 */
@Service
@Transactional
public class AlfrescoChecklistService {

    public static final String ORDER_VARIABLE = "checklistOrder";

    @Autowired
    protected TaskService taskService;

    @Autowired
    protected HistoryService historyService;

    @Autowired
    protected AlfrescoTaskService alfrescoTaskService;

    public ResultListDataRepresentation<TaskRepresentation> getChecklist(String taskId) {
        Task task = alfrescoTaskService.getReadableTask(taskId);
        // Without the variable the order is empty, so every item sorts by creation time alone.
        List<?> order = (List<?>) task.getLocalVariables().getOrDefault(ORDER_VARIABLE, List.of());
        return new ResultListDataRepresentation<>(subtasks(taskId).stream()
                .sorted(Comparator.comparing((Task subtask) -> order.contains(subtask.getId()) ? order.indexOf(subtask.getId()) : order.size())
                        .thenComparing(Task::getCreateTime))
                .map(alfrescoTaskService::toRepresentation).collect(Collectors.toList()));
    }

    /**
     * Adds an item, assigned to the current user unless another is named, at the end of the list.
     */
    public TaskRepresentation addSubtask(String taskId, TaskRepresentation taskRepresentation) {
        Task parent = alfrescoTaskService.getActionableTask(taskId);
        if (StringUtils.isEmpty(taskRepresentation.getName())) {
            throw new BadRequestException("A checklist item needs a name");
        }
        Task subtask = taskService.newTask();
        subtask.setName(taskRepresentation.getName());
        subtask.setDescription(taskRepresentation.getDescription());
        // The parent link is what makes subtasks find the new item, and the tenant is copied from
        // the parent.
        subtask.setParentTaskId(taskId);
        subtask.setTenantId(parent.getTenantId());
        // A named assignee's id is stored as text; otherwise the current user is assigned.
        subtask.setAssignee(taskRepresentation.getAssignee() != null ? taskRepresentation.getAssignee().getId().toString()
                : SecurityUtils.getCurrentUserId().toString());
        // The new item is not added to the order variable, so it sorts after the ordered items by
        // its creation time.
        taskService.saveTask(subtask);
        return alfrescoTaskService.toRepresentation(subtask);
    }

    public void orderChecklist(String taskId, ChecklistOrderRepresentation orderRepresentation) {
        alfrescoTaskService.getActionableTask(taskId);
        List<String> items = subtasks(taskId).stream().map(Task::getId).collect(Collectors.toList());
        // The order must name only items on the checklist but need not name all of them; those
        // left out sort last.
        if (orderRepresentation.getOrder() == null || !items.containsAll(orderRepresentation.getOrder())) {
            throw new BadRequestException("The order names tasks that are not on the checklist");
        }
        // The order is stored as a new ArrayList rather than the list from the request.
        taskService.setVariableLocal(taskId, ORDER_VARIABLE, new ArrayList<>(orderRepresentation.getOrder()));
    }

    protected List<Task> subtasks(String taskId) {
        // Items come out in no set order; getChecklist sorts them.
        return historyService.getHistoricTaskInstances().stream().filter(subtask -> taskId.equals(subtask.getParentTaskId())).collect(Collectors.toList());
    }
}
