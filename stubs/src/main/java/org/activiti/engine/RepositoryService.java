/*
 * Stand-in for the process engine's API (see README): deployments and process definitions.
 */
package org.activiti.engine;

import org.activiti.engine.impl.InMemoryProcessEngine;
import org.activiti.engine.repository.DeploymentBuilder;
import org.activiti.engine.repository.ProcessDefinition;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class RepositoryService {

    private final InMemoryProcessEngine engine;

    public RepositoryService(InMemoryProcessEngine engine) {
        this.engine = engine;
    }

    public DeploymentBuilder createDeployment() {
        return new DeploymentBuilder(engine::deploy);
    }

    public void deleteDeployment(String deploymentId, boolean cascade) {
        engine.deleteDeployment(deploymentId, cascade);
    }

    /**
     * Activiti has no getProcessDefinitions and lists definitions through
     * createProcessDefinitionQuery, while this stub returns them directly.
     */
    public List<ProcessDefinition> getProcessDefinitions() {
        return engine.getProcessDefinitions();
    }

    public ProcessDefinition getProcessDefinition(String processDefinitionId) {
        return engine.getProcessDefinition(processDefinitionId);
    }

    /**
     * The BPMN 2.0 XML that the process definition was deployed from.
     */
    public InputStream getProcessModel(String processDefinitionId) {
        return new ByteArrayInputStream(engine.getProcessModel(processDefinitionId).getBytes(StandardCharsets.UTF_8));
    }
}
