/*
 * Stand-in for the process engine's API (see README): what processes and tasks did, running and
 * ended alike.
 */
package org.activiti.engine;

import org.activiti.engine.history.HistoricActivityInstance;
import org.activiti.engine.impl.InMemoryProcessEngine;
import org.activiti.engine.runtime.ProcessInstance;
import org.activiti.engine.task.IdentityLink;
import org.activiti.engine.task.Task;

import java.util.List;
import java.util.stream.Collectors;

public class HistoryService {

    private final InMemoryProcessEngine engine;

    public HistoryService(InMemoryProcessEngine engine) {
        this.engine = engine;
    }

    /**
     * Activiti's HistoryService has no such list getters and reaches history only through query
     * builders such as createHistoricProcessInstanceQuery, while this stub hands the lists out
     * directly.
     */
    public List<ProcessInstance> getHistoricProcessInstances() {
        return engine.getProcessInstances();
    }

    public ProcessInstance getHistoricProcessInstance(String processInstanceId) {
        return engine.getProcessInstance(processInstanceId);
    }

    public List<Task> getHistoricTaskInstances() {
        return engine.getTasks();
    }

    public List<HistoricActivityInstance> getHistoricActivityInstances(String processInstanceId) {
        return engine.getActivities(processInstanceId);
    }

    public List<IdentityLink> getHistoricIdentityLinksForProcessInstance(String processInstanceId) {
        return engine.getIdentityLinks().stream().filter(link -> processInstanceId.equals(link.getProcessInstanceId())).collect(Collectors.toList());
    }

    public List<IdentityLink> getHistoricIdentityLinksForTask(String taskId) {
        return engine.getIdentityLinks().stream().filter(link -> taskId.equals(link.getTaskId())).collect(Collectors.toList());
    }

    public void deleteHistoricProcessInstance(String processInstanceId) {
        engine.removeHistoricInstance(processInstanceId);
    }
}
