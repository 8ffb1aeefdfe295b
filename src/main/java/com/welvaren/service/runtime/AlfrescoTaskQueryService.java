/*
 * Answers task list queries by loading every historic task instance, keeping those that meet a
 * predicate and that the user may read, then sorting them and cutting one page. criteria builds
 * the predicate for list and filter requests, and listHistoricTasks builds its own; order and due
 * are shared by all three. Totals count every match after the permission check, not just the page.
 */
package com.welvaren.service.runtime;

import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.runtime.HistoricTaskInstanceQueryRepresentation;
import com.welvaren.model.runtime.TaskFilterRequestRepresentation;
import com.welvaren.model.runtime.TaskRepresentation;
import com.welvaren.model.runtime.dto.TaskQueryRepresentation;
import com.welvaren.repository.runtime.RuntimeAppDeploymentRepository;
import com.welvaren.security.SecurityUtils;
import com.welvaren.service.exception.BadRequestException;

import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.activiti.engine.HistoryService;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.task.Task;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Queries on the tasks the current user may see.
 */
@Service
@Transactional(readOnly = true)
public class AlfrescoTaskQueryService {

    @Autowired
    protected HistoryService historyService;

    @Autowired
    protected RepositoryService repositoryService;

    @Autowired
    protected RuntimeAppDeploymentRepository appDeploymentRepository;

    @Autowired
    protected PermissionService permissionService;

    @Autowired
    protected AlfrescoTaskService taskService;

    @Autowired
    protected AlfrescoUserFilterService userFilterService;

    public ResultListDataRepresentation<TaskRepresentation> listTasks(TaskQueryRepresentation query) {
        // A page number becomes an offset, so page 2 with size 25 starts at task 50; an explicit
        // start wins over page, and with neither the list starts at 0.
        int size = query.getSize() != null ? query.getSize() : AlfrescoProcessInstanceQueryService.DEFAULT_PAGE_SIZE;
        return query(criteria(query), order(query.getSort()), query.getStart() != null ? query.getStart()
                : (query.getPage() != null ? query.getPage() * size : 0), size);
    }

    /**
     * The tasks of a filter definition, or of the stored filter named, within the app given.
     */
    public ResultListDataRepresentation<TaskRepresentation> filterTasks(TaskFilterRequestRepresentation filterRequest) {
        // A filterId takes precedence: the stored filter is used and any inline filter in the
        // request is ignored.
        TaskQueryRepresentation filter = filterRequest.getFilterId() != null
                ? userFilterService.getUserTaskFilter(filterRequest.getFilterId()).getFilter() : filterRequest.getFilter();
        if (filter == null) {
            throw new BadRequestException("A filter or a filterId is required");
        }
        // The request's app definition replaces the filter's own, even when the request gives
        // none.
        filter.setAppDefinitionId(filterRequest.getAppDefinitionId());
        int size = filterRequest.getSize() != null ? filterRequest.getSize() : AlfrescoProcessInstanceQueryService.DEFAULT_PAGE_SIZE;
        // Only the request's page sets the offset; start 0 is used without one.
        return query(criteria(filter), order(filter.getSort()), filterRequest.getPage() != null ? filterRequest.getPage() * size : 0, size);
    }

    public ResultListDataRepresentation<TaskRepresentation> listHistoricTasks(HistoricTaskInstanceQueryRepresentation query) {
        // A null query field leaves its condition open. finished true keeps tasks with an end time
        // and false those without. A process definition key costs one definition lookup per task,
        // and tasks without a definition never match a key.
        Predicate<Task> criteria = task -> (query.getTaskId() == null || query.getTaskId().equals(task.getId()))
                && (query.getProcessInstanceId() == null || query.getProcessInstanceId().equals(task.getProcessInstanceId()))
                && (query.getProcessDefinitionId() == null || query.getProcessDefinitionId().equals(task.getProcessDefinitionId()))
                && (query.getProcessDefinitionKey() == null || task.getProcessDefinitionId() != null
                        && query.getProcessDefinitionKey().equals(repositoryService.getProcessDefinition(task.getProcessDefinitionId()).getKey()))
                && (query.getTaskName() == null || query.getTaskName().equals(task.getName()))
                && (query.getTaskAssignee() == null || query.getTaskAssignee().equals(task.getAssignee()))
                && (query.getFinished() == null || query.getFinished() == (task.getEndTime() != null))
                && due(task, query.getDueAfter(), query.getDueBefore());
        // Historic results always sort by creation time, newest first.
        return query(criteria, order(null), query.getStart() != null ? query.getStart() : 0,
                query.getSize() != null ? query.getSize() : AlfrescoProcessInstanceQueryService.DEFAULT_PAGE_SIZE);
    }

    protected ResultListDataRepresentation<TaskRepresentation> query(Predicate<Task> criteria, Comparator<Task> order, int start, int size) {
        // The permission test runs on every task that meets the criteria, before counting, so
        // totals never include tasks the user cannot read.
        List<Task> tasks = historyService.getHistoricTaskInstances().stream().filter(criteria.and(permissionService::canReadTask))
                .sorted(order).collect(Collectors.toList());
        // Skip and limit work on the sorted list: start 40 and size 20 over 45 tasks give the last
        // five.
        ResultListDataRepresentation<TaskRepresentation> result = new ResultListDataRepresentation<>(tasks.stream().skip(start).limit(size)
                .map(taskService::toRepresentation).collect(Collectors.toList()));
        result.setTotal((long) tasks.size());
        result.setStart(start);
        return result;
    }

    protected Predicate<Task> criteria(TaskQueryRepresentation query) {
        // The user id, the groups and the app deployment ids are read once here, not once for each
        // task tested.
        String userId = SecurityUtils.getCurrentUserId().toString();
        Set<String> groups = permissionService.getCurrentUserGroups();
        String state = query.getState() != null ? query.getState() : "open";
        String assignment = query.getAssignment() != null ? query.getAssignment() : "involved";
        // These are engine deployment ids; a task matches when its process definition was deployed
        // in one of them.
        Set<String> appDeploymentIds = query.getAppDefinitionId() == null ? null : appDeploymentRepository.findDeploymentIdsByAppDefinitionId(query.getAppDefinitionId());
        // state defaults to open and assignment to involved; any other value is rejected with
        // BadRequestException.
        if (!List.of("open", "completed", "all").contains(state) || !List.of("assignee", "candidate", "involved").contains(assignment)) {
            throw new BadRequestException("The state is open, completed or all, and the assignment assignee, candidate or involved");
        }
        // open keeps tasks with no end time, completed those with one, and all keeps both.
        // assignee needs the user as assignee, candidate an unassigned task the user is a
        // candidate for, and involved defers to isInvolved with the user's groups. text is a
        // case-insensitive substring of the task name.
        return task -> ("all".equals(state) || "completed".equals(state) == (task.getEndTime() != null))
                && ("assignee".equals(assignment) ? userId.equals(task.getAssignee())
                        : "candidate".equals(assignment) ? task.getAssignee() == null && permissionService.isCandidate(task)
                        : permissionService.isInvolved(task, userId, groups))
                && (query.getProcessInstanceId() == null || query.getProcessInstanceId().equals(task.getProcessInstanceId()))
                && (query.getProcessDefinitionId() == null || query.getProcessDefinitionId().equals(task.getProcessDefinitionId()))
                && (appDeploymentIds == null || task.getProcessDefinitionId() != null
                        && appDeploymentIds.contains(repositoryService.getProcessDefinition(task.getProcessDefinitionId()).getDeploymentId()))
                && (query.getText() == null || StringUtils.containsIgnoreCase(task.getName(), query.getText()))
                && due(task, query.getDueAfter(), query.getDueBefore());
    }

    /**
     * @param sort created-desc (the default), created-asc, due-desc or due-asc
     */
    protected Comparator<Task> order(String sort) {
        // A sort starting with "due" orders by due date, missing dates last when ascending;
        // everything else, null included, orders by creation time.
        Comparator<Task> order = sort != null && sort.startsWith("due")
                ? Comparator.comparing(Task::getDueDate, Comparator.nullsLast(Comparator.naturalOrder())) : Comparator.comparing(Task::getCreateTime);
        // Only a sort ending in "asc" stays ascending. Reversing the due comparator also moves
        // missing dates first, so "due-desc" lists tasks without a due date at the top.
        return sort != null && sort.endsWith("asc") ? order : order.reversed();
    }

    protected boolean due(Task task, Date after, Date before) {
        // Both bounds are exclusive, and a task with no due date fails any bound that is given: a
        // task due exactly at after is dropped, while one due between after and before is kept.
        return (after == null || task.getDueDate() != null && task.getDueDate().after(after))
                && (before == null || task.getDueDate() != null && task.getDueDate().before(before));
    }
}
