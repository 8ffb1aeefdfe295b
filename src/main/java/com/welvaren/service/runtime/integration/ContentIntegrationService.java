package com.welvaren.service.runtime.integration;

import com.welvaren.security.SecurityUtils;

import java.util.function.Predicate;

import org.activiti.engine.TaskService;
import org.activiti.engine.task.Task;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Lets processes go on once the current user has authorised an outside content service: the
 * user's tasks that wait for that authorisation are completed.
 */
@Service
public class ContentIntegrationService {

    @Autowired
    protected TaskService taskService;

    /**
     * Completes the tasks named "Alfresco Authorization" that wait for this repository: those
     * whose serviceId variable names it, or that name none.
     */
    public void signalAlfrescoContentTasks(String serviceId) {
        // getOrDefault makes a task without a serviceId variable match whatever serviceId is
        // given. The variables are read once for each candidate task.
        complete("Alfresco Authorization", task -> serviceId.equals(taskService.getVariables(task.getId()).getOrDefault("serviceId", serviceId)));
    }

    public void signalBoxTasks() {
        complete("Box Authorization", task -> true);
    }

    public void signalGoogleDriveTasks() {
        complete("Google Drive Authorization", task -> true);
    }

    protected void complete(String taskName, Predicate<Task> waitsForService) {
        // Only tasks assigned to the current user, matched by the user id as text, are completed.
        // Tasks with that name that are unassigned or belong to others stay open.
        taskService.createTaskQuery().taskAssignee(SecurityUtils.getCurrentUserId().toString()).taskName(taskName).list().stream()
                .filter(waitsForService).forEach(task -> taskService.complete(task.getId()));
    }
}
