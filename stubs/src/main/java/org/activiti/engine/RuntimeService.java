/*
 * Stand-in for the process engine's API (see README): starting and changing running processes.
 */
package org.activiti.engine;

import org.activiti.engine.impl.InMemoryProcessEngine;
import org.activiti.engine.runtime.ProcessInstance;
import org.activiti.engine.task.IdentityLink;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class RuntimeService {

    private final InMemoryProcessEngine engine;

    public RuntimeService(InMemoryProcessEngine engine) {
        this.engine = engine;
    }

    public ProcessInstance startProcessInstanceById(String processDefinitionId, String businessKey, Map<String, Object> variables) {
        return engine.start(processDefinitionId, businessKey, variables);
    }

    public ProcessInstance startProcessInstanceByKey(String processDefinitionKey, String businessKey, Map<String, Object> variables) {
        return engine.start(engine.getLatestProcessDefinition(processDefinitionKey, null).getId(), businessKey, variables);
    }

    public ProcessInstance startProcessInstanceByKeyAndTenantId(String processDefinitionKey, String businessKey, Map<String, Object> variables,
            String tenantId) {
        return engine.start(engine.getLatestProcessDefinition(processDefinitionKey, tenantId).getId(), businessKey, variables);
    }

    /**
     * The running process instances.
     */
    public List<ProcessInstance> getProcessInstances() {
        return engine.getProcessInstances().stream().filter(instance -> !instance.isEnded()).collect(Collectors.toList());
    }

    public void setProcessInstanceName(String processInstanceId, String name) {
        engine.getProcessInstance(processInstanceId).setName(name);
    }

    /**
     * The stub ignores deleteReason, unlike Activiti, which records it as the delete reason of the
     * historic process instance.
     */
    public void deleteProcessInstance(String processInstanceId, String deleteReason) {
        engine.cancel(processInstanceId);
    }

    public void suspendProcessInstanceById(String processInstanceId) {
        engine.setSuspended(processInstanceId, true);
    }

    public void activateProcessInstanceById(String processInstanceId) {
        engine.setSuspended(processInstanceId, false);
    }

    public List<String> getActiveActivityIds(String processInstanceId) {
        return engine.getActiveActivityIds(processInstanceId);
    }

    public Map<String, Object> getVariables(String processInstanceId) {
        return engine.getProcessInstance(processInstanceId).getVariables();
    }

    public void setVariable(String processInstanceId, String name, Object value) {
        engine.getProcessInstance(processInstanceId).setVariable(name, value);
    }

    public void removeVariable(String processInstanceId, String name) {
        engine.getProcessInstance(processInstanceId).getVariables().remove(name);
    }

    public void addUserIdentityLink(String processInstanceId, String userId, String type) {
        engine.getProcessInstance(processInstanceId);
        engine.addIdentityLink(new IdentityLink(type, userId, null, null, processInstanceId));
    }

    public void addGroupIdentityLink(String processInstanceId, String groupId, String type) {
        engine.getProcessInstance(processInstanceId);
        engine.addIdentityLink(new IdentityLink(type, null, groupId, null, processInstanceId));
    }

    public void deleteUserIdentityLink(String processInstanceId, String userId, String type) {
        engine.deleteIdentityLink(new IdentityLink(type, userId, null, null, processInstanceId));
    }

    public void deleteGroupIdentityLink(String processInstanceId, String groupId, String type) {
        engine.deleteIdentityLink(new IdentityLink(type, null, groupId, null, processInstanceId));
    }
}
