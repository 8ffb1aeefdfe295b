/*
 * Takes a snapshot of an Activiti ProcessDefinition at construction. The copied values have
 * getters but no setters, so they stay as first read. Only hasStartForm can be changed afterwards.
 */
package com.welvaren.model.runtime;

import com.welvaren.model.common.AbstractRepresentation;

import org.activiti.engine.repository.ProcessDefinition;

public class ProcessDefinitionRepresentation extends AbstractRepresentation {

    protected String id;
    protected String name;
    protected String key;
    protected int version;
    protected String deploymentId;
    protected String tenantId;
    /**
     * Not read from the ProcessDefinition, so it stays false until setHasStartForm is called.
     */
    protected boolean hasStartForm;

    /**
     * A null processDefinition throws NullPointerException at the first getter call.
     */
    public ProcessDefinitionRepresentation(ProcessDefinition processDefinition) {
        this.id = processDefinition.getId();
        this.name = processDefinition.getName();
        this.key = processDefinition.getKey();
        this.version = processDefinition.getVersion();
        this.deploymentId = processDefinition.getDeploymentId();
        this.tenantId = processDefinition.getTenantId();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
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

    public boolean isHasStartForm() {
        return hasStartForm;
    }

    public void setHasStartForm(boolean hasStartForm) {
        this.hasStartForm = hasStartForm;
    }
}
