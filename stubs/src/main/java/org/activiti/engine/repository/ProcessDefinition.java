/*
 * Stand-in for the process engine's API (see README): a deployed version of a BPMN process.
 */
package org.activiti.engine.repository;

/**
 * Here a concrete class built by its constructor; the engine's ProcessDefinition is an interface.
 */
public class ProcessDefinition {

    private final String id;
    private final String key;
    private final String name;
    private final int version;
    private final String deploymentId;
    private final String tenantId;

    public ProcessDefinition(String id, String key, String name, int version, String deploymentId, String tenantId) {
        this.id = id;
        this.key = key;
        this.name = name;
        this.version = version;
        this.deploymentId = deploymentId;
        this.tenantId = tenantId;
    }

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public int getVersion() {
        return version;
    }

    public String getDeploymentId() {
        return deploymentId;
    }

    public String getTenantId() {
        return tenantId;
    }
}
