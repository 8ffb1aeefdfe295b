package com.welvaren.service.runtime;

import com.welvaren.domain.idm.Group;
import com.welvaren.domain.idm.User;
import com.welvaren.domain.runtime.RelatedContent;
import com.welvaren.repository.idm.UserRepository;
import com.welvaren.security.SecurityUtils;

import java.util.HashSet;
import java.util.Set;

import org.activiti.engine.HistoryService;
import org.activiti.engine.runtime.ProcessInstance;
import org.activiti.engine.task.IdentityLink;
import org.activiti.engine.task.Task;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Who may see and act on process instances and tasks. A user sees a process instance they started
 * or take part in, or that holds a task they are involved in; the administrators of a tenant see
 * all of its instances.
 */
@Service
@Transactional(readOnly = true)
public class PermissionService {

    @Autowired
    protected HistoryService historyService;

    @Autowired
    protected UserRepository userRepository;

    public boolean canReadProcessInstance(ProcessInstance processInstance) {
        // The engine keeps user ids as strings, so the numeric id is compared in its string form.
        String userId = SecurityUtils.getCurrentUserId().toString();
        Set<String> groups = getCurrentUserGroups();
        // Any one of three grants is enough: managing the tenant, an identity link on the
        // instance, or involvement in any of its historic tasks, finished ones included.
        return canManage(processInstance.getTenantId())
                || historyService.getHistoricIdentityLinksForProcessInstance(processInstance.getId()).stream()
                        .anyMatch(link -> userId.equals(link.getUserId()))
                || historyService.getHistoricTaskInstances().stream().filter(task -> processInstance.getId().equals(task.getProcessInstanceId()))
                        .anyMatch(task -> isInvolved(task, userId, groups));
    }

    /**
     * Its starter and the administrators of its tenant may suspend, cancel or remove a process instance.
     */
    public boolean canChangeProcessInstance(ProcessInstance processInstance) {
        // The starter is compared as a string, like other engine user ids.
        return SecurityUtils.getCurrentUserId().toString().equals(processInstance.getStartUserId()) || canManage(processInstance.getTenantId());
    }

    /**
     * Whether the user is the task's assignee or owner, or one of its candidates or participants,
     * directly or through a group (by id or name).
     */
    public boolean isInvolved(Task task, String userId, Set<String> groups) {
        // Groups hold both ids and names, so a group link matches whichever of the two the engine
        // stored.
        return userId.equals(task.getAssignee()) || userId.equals(task.getOwner())
                || historyService.getHistoricIdentityLinksForTask(task.getId()).stream()
                        .anyMatch(link -> userId.equals(link.getUserId()) || groups.contains(link.getGroupId()));
    }

    /**
     * A user sees a task they are involved in, a task of a process instance or a checklist item of
     * a task they see, and the tasks of the tenants they manage.
     */
    public boolean canReadTask(Task task) {
        if (isInvolved(task, SecurityUtils.getCurrentUserId().toString(), getCurrentUserGroups()) || canManage(task.getTenantId())) {
            return true;
        }
        if (task.getProcessInstanceId() != null) {
            // A task of a process instance is visible when its instance is visible.
            return canReadProcessInstance(historyService.getHistoricProcessInstance(task.getProcessInstanceId()));
        }
        // A task without a process instance is visible through its parent. The recursion ends at a
        // task that has no parent.
        return task.getParentTaskId() != null && historyService.getHistoricTaskInstances().stream()
                .anyMatch(parent -> parent.getId().equals(task.getParentTaskId()) && canReadTask(parent));
    }

    /**
     * Whether the current user is a candidate for the task, directly or through a group.
     */
    public boolean isCandidate(Task task) {
        String userId = SecurityUtils.getCurrentUserId().toString();
        Set<String> groups = getCurrentUserGroups();
        // Only candidate links count here. Assignee and owner do not make a user a candidate.
        return historyService.getHistoricIdentityLinksForTask(task.getId()).stream().anyMatch(link -> IdentityLink.CANDIDATE.equals(link.getType())
                && (userId.equals(link.getUserId()) || groups.contains(link.getGroupId())));
    }

    /**
     * Content of a task or process instance is for those who see them; temporary content only for
     * the user who uploaded it.
     */
    public boolean canDownloadContent(User user, RelatedContent content) {
        // Content linked to a task or an instance follows their visibility. When both are set, the
        // task decides.
        if (content.getTaskId() != null || content.getProcessInstanceId() != null) {
            return canReadTaskOrProcessInstance(content.getTaskId(), content.getProcessInstanceId());
        }
        // Content that is linked to neither is only for its creator. Content with no creator is
        // downloadable by nobody.
        return content.getCreatedBy() != null && content.getCreatedBy().getId().equals(user.getId());
    }

    /**
     * Whether the current user sees the task, or, when no task is named, the process instance.
     */
    public boolean canReadTaskOrProcessInstance(String taskId, String processInstanceId) {
        if (taskId != null) {
            return historyService.getHistoricTaskInstances().stream().anyMatch(task -> task.getId().equals(taskId) && canReadTask(task));
        }
        return historyService.getHistoricProcessInstances().stream()
                .anyMatch(instance -> instance.getId().equals(processInstanceId) && canReadProcessInstance(instance));
    }

    /**
     * The ids and names of the current user's groups.
     */
    public Set<String> getCurrentUserGroups() {
        Set<String> groups = new HashSet<>();
        // The current user must exist in the repository, or orElseThrow raises
        // NoSuchElementException.
        for (Group group : userRepository.findById(SecurityUtils.getCurrentUserId()).orElseThrow().getGroups()) {
            groups.add(group.getId().toString());
            groups.add(group.getName());
        }
        return groups;
    }

    /**
     * @param engineTenantId a tenant as the engine names it
     */
    public boolean canManage(String engineTenantId) {
        // Engine tenant ids are strings and must parse as a Long here, or a NumberFormatException
        // is thrown. Null stands for no tenant.
        return SecurityUtils.currentUserCanManageTenant(engineTenantId != null ? Long.valueOf(engineTenantId) : null);
    }
}
