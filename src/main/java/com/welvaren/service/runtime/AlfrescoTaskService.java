/*
 * Task operations run against the workflow engine, each guarded by one of three nested lookups.
 * getReadableTask finds the task and checks read permission. getReadableOpenTask also refuses
 * completed tasks, and getActionableTask also requires the user to be involved or to manage the
 * task's tenant. Users are kept in the engine as their numeric ids in string form, and findUser
 * resolves them only within the caller's tenant. Engine calls that can be refused go through run,
 * so an ActivitiException reaches the caller as a ConflictingRequestException. Task variables are
 * split into the task's own local scope and the process-wide global scope.
 */
package com.welvaren.service.runtime;

import com.welvaren.domain.idm.User;
import com.welvaren.model.idm.LightUserRepresentation;
import com.welvaren.model.runtime.IdentityLinkRepresentation;
import com.welvaren.model.runtime.RestVariable;
import com.welvaren.model.runtime.TaskRepresentation;
import com.welvaren.model.runtime.TaskUpdateRepresentation;
import com.welvaren.repository.idm.UserRepository;
import com.welvaren.security.SecurityUtils;
import com.welvaren.service.common.TaskAuditInfo;
import com.welvaren.service.exception.BadRequestException;
import com.welvaren.service.exception.ConflictingRequestException;
import com.welvaren.service.exception.NotFoundException;
import com.welvaren.service.exception.NotPermittedException;
import com.welvaren.service.runtime.dto.AssigneeIdentifierRepresentation;
import com.welvaren.service.runtime.dto.UserIdentifierRepresentation;
import com.welvaren.util.TenantHelper;

import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

import org.activiti.engine.ActivitiException;
import org.activiti.engine.HistoryService;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.TaskService;
import org.activiti.engine.repository.ProcessDefinition;
import org.activiti.engine.task.IdentityLink;
import org.activiti.engine.task.Task;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Tasks and what is done with them. A user acts on a task they are involved in, and an
 * administrator on the tasks of the tenants they manage; only candidates claim a task, and only
 * its assignee or owner completes it.
 */
@Service
@Transactional
public class AlfrescoTaskService {

    /**
     * Label for variables held on the task itself. Variables reached through the task from its
     * process are reported with the label "global".
     */
    public static final String SCOPE_LOCAL = "local";

    @Autowired
    protected TaskService taskService;

    @Autowired
    protected HistoryService historyService;

    @Autowired
    protected RepositoryService repositoryService;

    @Autowired
    protected PermissionService permissionService;

    @Autowired
    protected UserRepository userRepository;

    @Autowired
    protected AlfrescoProcessInstanceService processInstanceService;

    /**
     * Read access is enough here, and completed tasks are returned too, because getReadableTask
     * does not look at the end time.
     */
    public TaskRepresentation getTask(String taskId, HttpServletResponse response) {
        return toRepresentation(getReadableTask(taskId));
    }

    /**
     * Creates a standalone task, assigned to the current user.
     */
    public TaskRepresentation createNewTask(TaskRepresentation taskRepresentation) {
        // The engine assigns the id when the task is saved, so a request that already carries one
        // is refused.
        if (taskRepresentation.getId() != null) {
            throw new BadRequestException("A new task cannot have an id");
        }
        if (StringUtils.isEmpty(taskRepresentation.getName())) {
            throw new BadRequestException("A task needs a name");
        }
        Task task = taskService.newTask();
        task.setName(taskRepresentation.getName());
        task.setDescription(taskRepresentation.getDescription());
        task.setDueDate(taskRepresentation.getDueDate());
        // The creator becomes the assignee, which lets them complete the task under completeTask's
        // assignee rule. The tenant comes from the creating user.
        task.setAssignee(SecurityUtils.getCurrentUserId().toString());
        task.setTenantId(TenantHelper.getTenantIdForUser(SecurityUtils.getCurrentUserObject()));
        taskService.saveTask(task);
        // Built from the saved task, so the id that saveTask assigned is included.
        return toRepresentation(task);
    }

    /**
     * Changes the name, the description and, given in ISO 8601, the due date.
     */
    public TaskRepresentation updateTask(String taskId, TaskUpdateRepresentation updated) {
        Task task = getActionableTask(taskId);
        // Each field changes only when it is present. Null keeps the current value, while an empty
        // string for the name or description does replace it.
        if (updated.getName() != null) {
            task.setName(updated.getName());
        }
        if (updated.getDescription() != null) {
            task.setDescription(updated.getDescription());
        }
        if (updated.getDueDate() != null) {
            try {
                // The offset is honoured, so 2026-12-31T12:00:00+02:00 is stored as the instant
                // 10:00 UTC. A value without time or offset fails to parse and is turned into a
                // BadRequestException.
                task.setDueDate(Date.from(OffsetDateTime.parse(updated.getDueDate()).toInstant()));
            } catch (DateTimeParseException e) {
                throw new BadRequestException("The due date must be in ISO 8601, such as 2026-12-31T12:00:00Z, not " + updated.getDueDate());
            }
        }
        taskService.saveTask(task);
        return toRepresentation(task);
    }

    /**
     * Deletes a standalone task.
     */
    public void deleteTask(String taskId) {
        // Called only for its checks: it throws unless the task exists, is open, and the user is
        // involved or manages its tenant.
        getActionableTask(taskId);
        // If the engine refuses the delete, such as for a task that belongs to a process, run
        // turns that into a ConflictingRequestException.
        run(() -> taskService.deleteTask(taskId));
    }

    public TaskAuditInfo getTaskAuditLog(String taskId) {
        Task task = getReadableTask(taskId);
        TaskAuditInfo auditInfo = new TaskAuditInfo();
        auditInfo.setTaskId(task.getId());
        auditInfo.setTaskName(task.getName());
        auditInfo.setProcessInstanceId(task.getProcessInstanceId());
        // A standalone task has no process definition, so the definition name and version stay
        // unset in its audit.
        if (task.getProcessDefinitionId() != null) {
            ProcessDefinition definition = repositoryService.getProcessDefinition(task.getProcessDefinitionId());
            auditInfo.setProcessDefinitionName(definition.getName());
            auditInfo.setProcessDefinitionVersion(definition.getVersion());
        }
        // The stored assignee id is turned into a display name by the process instance service.
        auditInfo.setAssignee(processInstanceService.userName(task.getAssignee()));
        auditInfo.setStartTime(task.getCreateTime());
        auditInfo.setEndTime(task.getEndTime());
        // addFormData receives the outcome setter and this audit's form-data holder, so what it
        // records for the task ends up on auditInfo.
        processInstanceService.addFormData(taskId, auditInfo::setSelectedOutcome, auditInfo.getFormData());
        return auditInfo;
    }

    public void completeTask(String taskId) {
        // Completes without setting any process variables.
        completeTask(taskId, null);
    }

    /**
     * @param variables set on the process first
     */
    public void completeTask(String taskId, Map<String, Object> variables) {
        // The open-task lookup runs first, so completing a finished task is a conflict before any
        // permission question arises.
        Task task = getReadableOpenTask(taskId);
        String userId = SecurityUtils.getCurrentUserId().toString();
        // Candidates and participants may not complete a task. They must claim it first, which
        // makes them the assignee, unless they manage the tenant.
        if (!userId.equals(task.getAssignee()) && !userId.equals(task.getOwner()) && !permissionService.canManage(task.getTenantId())) {
            throw new NotPermittedException("Only the assignee or owner of task " + taskId + " may complete it");
        }
        run(() -> taskService.complete(taskId, variables));
    }

    public TaskRepresentation assignTask(String taskId, AssigneeIdentifierRepresentation userIdentifier) {
        Task task = getActionableTask(taskId);
        // A digit-only assignee such as "42" is used as a user id and takes precedence over the
        // email. Any other value, null included, falls back to the email. A digit string too long
        // for a long makes Long.valueOf throw NumberFormatException.
        User assignee = findUser(NumberUtils.isDigits(userIdentifier.getAssignee()) ? Long.valueOf(userIdentifier.getAssignee()) : null,
                userIdentifier.getEmail());
        // The engine stores the assignee as the user's id in string form.
        run(() -> taskService.setAssignee(taskId, assignee.getId().toString()));
        return toRepresentation(task);
    }

    public void claimTask(String taskId) {
        Task task = getReadableOpenTask(taskId);
        // A tenant manager may claim a task without being a candidate, and the task is then
        // assigned to that manager.
        if (!permissionService.isCandidate(task) && !permissionService.canManage(task.getTenantId())) {
            throw new NotPermittedException("Only a candidate may claim task " + taskId);
        }
        // The engine refuses a claim on a task that someone else already holds, and run reports
        // this as a conflict.
        run(() -> taskService.claim(taskId, SecurityUtils.getCurrentUserId().toString()));
    }

    public void unclaimTask(String taskId) {
        Task task = getReadableOpenTask(taskId);
        // Only the current assignee, or a manager of the tenant, can hand the task back.
        if (!SecurityUtils.getCurrentUserId().toString().equals(task.getAssignee()) && !permissionService.canManage(task.getTenantId())) {
            throw new NotPermittedException("Only the assignee may unclaim task " + taskId);
        }
        // Claiming with a null user clears the assignee, which returns the task to its candidates.
        run(() -> taskService.claim(taskId, null));
    }

    public void delegateTask(String taskId, UserIdentifierRepresentation userIdentifier) {
        getActionableTask(taskId);
        // The delegate must belong to the current user's tenant, as findUser checks.
        User delegate = findUser(userIdentifier.getUserId(), userIdentifier.getEmail());
        // The engine makes the delegate the assignee and marks the delegation as pending until
        // resolveTask hands the task back to its owner.
        run(() -> taskService.delegateTask(taskId, delegate.getId().toString()));
    }

    public void resolveTask(String taskId) {
        getActionableTask(taskId);
        // The engine returns the task to its owner. A refusal, such as for a task that is not
        // delegated, becomes a conflict through run.
        run(() -> taskService.resolveTask(taskId));
    }

    public void involveUser(String taskId, UserIdentifierRepresentation userIdentifier) {
        getActionableTask(taskId);
        User user = findUser(userIdentifier.getUserId(), userIdentifier.getEmail());
        // Adds a participant link only; candidate and other link types are untouched.
        taskService.addUserIdentityLink(taskId, user.getId().toString(), IdentityLink.PARTICIPANT);
    }

    public void removeInvolvedUser(String taskId, UserIdentifierRepresentation userIdentifier) {
        getActionableTask(taskId);
        // Only the participant link is removed, so the same user's candidate or other links stay
        // in place.
        taskService.deleteUserIdentityLink(taskId, findUser(userIdentifier.getUserId(), userIdentifier.getEmail()).getId().toString(),
                IdentityLink.PARTICIPANT);
    }

    public void involveGroup(String taskId, String groupId) {
        getActionableTask(taskId);
        taskService.addGroupIdentityLink(taskId, groupId, IdentityLink.PARTICIPANT);
    }

    public void removeInvolvedGroup(String taskId, String groupId) {
        getActionableTask(taskId);
        taskService.deleteGroupIdentityLink(taskId, groupId, IdentityLink.PARTICIPANT);
    }

    public List<IdentityLinkRepresentation> getIdentityLinks(String taskId) {
        Task task = getReadableTask(taskId);
        // Once a task has ended, its runtime links no longer exist, so the links of a completed
        // task are read from history.
        return (task.getEndTime() == null ? taskService.getIdentityLinksForTask(taskId) : historyService.getHistoricIdentityLinksForTask(taskId))
                .stream().map(AlfrescoProcessInstanceService::toRepresentation).collect(Collectors.toList());
    }

    public List<IdentityLinkRepresentation> getIdentityLinksForFamily(String taskId, String family) {
        // Filtering by family is left to the shared static helpers, applied to the full link list.
        return AlfrescoProcessInstanceService.linksOfFamily(getIdentityLinks(taskId), family);
    }

    public IdentityLinkRepresentation getIdentityLinkType(String taskId, String family, String identityId, String type) {
        return AlfrescoProcessInstanceService.linkOfType(getIdentityLinks(taskId), family, identityId, type);
    }

    public IdentityLinkRepresentation createIdentityLink(String taskId, IdentityLinkRepresentation identityLink) {
        getActionableTask(taskId);
        // The link is validated before it is added. When a user is set, a user link is created and
        // any group in the request is ignored.
        AlfrescoProcessInstanceService.checkIdentityLink(identityLink);
        if (identityLink.getUser() != null) {
            taskService.addUserIdentityLink(taskId, identityLink.getUser(), identityLink.getType());
        } else {
            taskService.addGroupIdentityLink(taskId, identityLink.getGroup(), identityLink.getType());
        }
        // The request object is returned as given, not read back from the engine.
        return identityLink;
    }

    public void deleteIdentityLink(String taskId, String family, String identityId, String type) {
        // The link is looked up first, so a request for a link the task lacks fails there, before
        // the actionable check.
        getIdentityLinkType(taskId, family, identityId, type);
        getActionableTask(taskId);
        // Any family other than the users family is treated as a group link.
        if (AlfrescoProcessInstanceService.FAMILY_USERS.equals(family)) {
            taskService.deleteUserIdentityLink(taskId, identityId, type);
        } else {
            taskService.deleteGroupIdentityLink(taskId, identityId, type);
        }
    }

    /**
     * @param scope local for the task's own variables, global for its process's; both when null
     */
    public List<RestVariable> getVariables(String taskId, String scope) {
        // Only open tasks are served; the variables of a completed task give a conflict.
        getReadableOpenTask(taskId);
        Map<String, Object> local = taskService.getVariablesLocal(taskId);
        // The task's variables include those of its process. If the process holds a=1 and the task
        // holds b=2 locally, scope "local" keeps b, any other non-null scope keeps a, and null
        // keeps both. Each variable is labelled by where it lives.
        return taskService.getVariables(taskId).entrySet().stream()
                .filter(variable -> scope == null || SCOPE_LOCAL.equals(scope) == local.containsKey(variable.getKey()))
                .map(variable -> AlfrescoProcessInstanceService.toRestVariable(variable.getKey(), variable.getValue(),
                        local.containsKey(variable.getKey()) ? SCOPE_LOCAL : "global"))
                .collect(Collectors.toList());
    }

    public RestVariable getVariable(String taskId, String variableName, String scope) {
        // The name must match exactly, among the variables that pass the scope filter.
        return getVariables(taskId, scope).stream().filter(variable -> variable.getName().equals(variableName)).findFirst()
                .orElseThrow(() -> new NotFoundException("The task has no variable " + variableName));
    }

    /**
     * Creates variables: local ones unless their scope is global.
     *
     * @throws ConflictingRequestException when one exists already
     */
    public List<RestVariable> createVariables(String taskId, List<RestVariable> restVariables) {
        getActionableTask(taskId);
        // Every name is checked before any variable is written, so one conflict leaves nothing
        // created.
        for (RestVariable restVariable : restVariables) {
            if (getVariables(taskId, restVariable.getScope()).stream().anyMatch(variable -> variable.getName().equals(restVariable.getName()))) {
                throw new ConflictingRequestException("The task has a variable " + restVariable.getName() + " already");
            }
        }
        List<RestVariable> created = new ArrayList<>();
        for (RestVariable restVariable : restVariables) {
            // Each variable keeps its own scope. Only "global" writes to the process, and anything
            // else writes locally.
            created.add(setVariable(taskId, restVariable.getName(), restVariable));
        }
        return created;
    }

    public RestVariable updateVariable(String taskId, String variableName, RestVariable restVariable) {
        // The lookup uses the scope in the request. The scope of the variable found then replaces
        // it, so the value is written back where it lives. A request with a null scope that finds
        // a local variable writes locally.
        RestVariable existing = getVariable(taskId, variableName, restVariable.getScope());
        getActionableTask(taskId);
        restVariable.setScope(existing.getScope());
        return setVariable(taskId, variableName, restVariable);
    }

    public void deleteVariable(String taskId, String variableName, String scope) {
        // With a null scope, a process variable can be found here and is then refused below. The
        // lookup also gives NotFoundException before the actionable check runs.
        RestVariable existing = getVariable(taskId, variableName, scope);
        getActionableTask(taskId);
        if (SCOPE_LOCAL.equals(existing.getScope())) {
            taskService.removeVariableLocal(taskId, variableName);
        } else {
            throw new BadRequestException("Only a local variable of a task can be deleted here");
        }
    }

    public void deleteAllLocalTaskVariables(String taskId) {
        getActionableTask(taskId);
        taskService.getVariablesLocal(taskId).clear();
    }

    /**
     * @throws NotFoundException when no task has the id
     * @throws NotPermittedException when the current user may not see it
     */
    public Task getReadableTask(String taskId) {
        // Scans the historic task instances for the id, which covers both open and completed
        // tasks. The end time is checked by the callers that need it.
        Task task = historyService.getHistoricTaskInstances().stream().filter(candidate -> candidate.getId().equals(taskId)).findFirst()
                .orElseThrow(() -> new NotFoundException("No task found with id " + taskId));
        if (!permissionService.canReadTask(task)) {
            throw new NotPermittedException("You may not see task " + taskId);
        }
        return task;
    }

    public Task getReadableOpenTask(String taskId) {
        Task task = getReadableTask(taskId);
        // A set end time marks the task as completed.
        if (task.getEndTime() != null) {
            throw new ConflictingRequestException("Task " + taskId + " is completed");
        }
        return task;
    }

    /**
     * An open task that the current user is involved in or administers.
     */
    public Task getActionableTask(String taskId) {
        Task task = getReadableOpenTask(taskId);
        // Involvement is judged by the user's id and their current groups, and managing the task's
        // tenant overrides it.
        if (!permissionService.isInvolved(task, SecurityUtils.getCurrentUserId().toString(), permissionService.getCurrentUserGroups())
                && !permissionService.canManage(task.getTenantId())) {
            throw new NotPermittedException("You may not act on task " + taskId);
        }
        return task;
    }

    public TaskRepresentation toRepresentation(Task task) {
        TaskRepresentation representation = new TaskRepresentation();
        representation.setId(task.getId());
        representation.setName(task.getName());
        representation.setDescription(task.getDescription());
        // The assignee is filled in only when it is a numeric id of a user that exists. Otherwise
        // it stays null.
        if (NumberUtils.isDigits(task.getAssignee())) {
            userRepository.findById(Long.valueOf(task.getAssignee())).ifPresent(user -> representation.setAssignee(new LightUserRepresentation(user)));
        }
        representation.setCreated(task.getCreateTime());
        representation.setDueDate(task.getDueDate());
        representation.setEndDate(task.getEndTime());
        representation.setDuration(task.getDurationInMillis());
        representation.setPriority(task.getPriority());
        representation.setParentTaskId(task.getParentTaskId());
        representation.setProcessInstanceId(task.getProcessInstanceId());
        representation.setProcessDefinitionId(task.getProcessDefinitionId());
        // A standalone task has no process definition, so no definition name is looked up.
        if (task.getProcessDefinitionId() != null) {
            representation.setProcessDefinitionName(repositoryService.getProcessDefinition(task.getProcessDefinitionId()).getName());
        }
        representation.setFormKey(task.getFormKey());
        representation.setDelegationState(task.getDelegationState());
        return representation;
    }

    protected RestVariable setVariable(String taskId, String variableName, RestVariable restVariable) {
        Object value = AlfrescoProcessInstanceService.toValue(restVariable);
        // Only the exact string "global" writes to the process, while null and every other value
        // write to the task.
        boolean global = "global".equals(restVariable.getScope());
        if (global) {
            taskService.setVariable(taskId, variableName, value);
        } else {
            taskService.setVariableLocal(taskId, variableName, value);
        }
        // The scope label returned matches the scope the value was written to.
        return AlfrescoProcessInstanceService.toRestVariable(variableName, value, global ? "global" : SCOPE_LOCAL);
    }

    /**
     * A user of the current user's tenant, by id or email.
     */
    protected User findUser(Long userId, String email) {
        // The id takes precedence over the email. An id that is not found does not fall back to
        // the email, and when neither is given the user is null.
        User user = userId != null ? userRepository.findById(userId).orElse(null) : email != null ? userRepository.findByEmailIgnoreCase(email) : null;
        // Tenants are compared with Objects.equals, so a user without a tenant matches a current
        // user without one.
        if (user == null || !Objects.equals(user.getTenantId(), SecurityUtils.getCurrentUserObject().getTenantId())) {
            throw new BadRequestException("No user of your tenant found with id " + userId + " or email " + email);
        }
        return user;
    }

    /**
     * Runs an engine action; what the engine refuses is a conflict.
     */
    protected void run(Runnable action) {
        // Only ActivitiException is translated; any other exception passes through unchanged.
        try {
            action.run();
        } catch (ActivitiException e) {
            throw new ConflictingRequestException(e.getMessage());
        }
    }
}
