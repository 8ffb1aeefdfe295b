/*
 * Stand-in for the process engine's API (see README): collects BPMN 2.0 XML resources to deploy.
 */
package org.activiti.engine.repository;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

public class DeploymentBuilder {

    private final Function<DeploymentBuilder, Deployment> deployer;
    private final Map<String, String> resources = new LinkedHashMap<>();
    private String name;
    private String tenantId;

    public DeploymentBuilder(Function<DeploymentBuilder, Deployment> deployer) {
        this.deployer = deployer;
    }

    public DeploymentBuilder name(String name) {
        this.name = name;
        return this;
    }

    public DeploymentBuilder tenantId(String tenantId) {
        this.tenantId = tenantId;
        return this;
    }

    public DeploymentBuilder addString(String resourceName, String text) {
        resources.put(resourceName, text);
        return this;
    }

    public Deployment deploy() {
        return deployer.apply(this);
    }

    public String getName() {
        return name;
    }

    public String getTenantId() {
        return tenantId;
    }

    public Map<String, String> getResources() {
        return resources;
    }
}
