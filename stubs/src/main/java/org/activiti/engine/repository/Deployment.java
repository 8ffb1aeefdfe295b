/*
 * Stand-in for the process engine's API (see README): a set of BPMN processes deployed together.
 */
package org.activiti.engine.repository;

import java.util.Date;

public class Deployment {

    private final String id;
    private final String name;
    private final String tenantId;
    private final Date deploymentTime;

    public Deployment(String id, String name, String tenantId, Date deploymentTime) {
        this.id = id;
        this.name = name;
        this.tenantId = tenantId;
        this.deploymentTime = deploymentTime;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTenantId() {
        return tenantId;
    }

    public Date getDeploymentTime() {
        return deploymentTime;
    }
}
