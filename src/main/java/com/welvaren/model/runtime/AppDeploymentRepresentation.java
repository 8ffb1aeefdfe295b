/*
 * Read-only view of one app deployment, built only from a RuntimeAppDeployment entity. It has no
 * setters and no no-argument constructor, so the constructor fixes every field and the getters
 * only read them.
 */
package com.welvaren.model.runtime;

import com.welvaren.domain.runtime.RuntimeAppDeployment;
import com.welvaren.model.common.AbstractRepresentation;

import java.util.Date;

public class AppDeploymentRepresentation extends AbstractRepresentation {

    protected Long id;
    protected Long appDefinitionId;
    protected String name;
    /**
     * A boxed Integer, so a missing version from the entity reads as null instead of 0.
     */
    protected Integer modelVersion;
    /**
     * deploymentId is a String while dmnDeploymentId is a Long; the two come from separate getters
     * of the entity and keep their own types.
     */
    protected String deploymentId;
    protected Long dmnDeploymentId;
    protected Long tenantId;
    protected Long createdBy;
    protected Date created;

    public AppDeploymentRepresentation(RuntimeAppDeployment deployment) {
        this.id = deployment.getId();
        this.appDefinitionId = deployment.getAppDefinitionId();
        this.name = deployment.getName();
        this.modelVersion = deployment.getModelVersion();
        this.deploymentId = deployment.getDeploymentId();
        this.dmnDeploymentId = deployment.getDmnDeploymentId();
        this.tenantId = deployment.getTenantId();
        this.createdBy = deployment.getCreatedBy();
        this.created = deployment.getCreated();
    }

    public Long getId() {
        return id;
    }

    public Long getAppDefinitionId() {
        return appDefinitionId;
    }

    public String getName() {
        return name;
    }

    public Integer getModelVersion() {
        return modelVersion;
    }

    public String getDeploymentId() {
        return deploymentId;
    }

    public Long getDmnDeploymentId() {
        return dmnDeploymentId;
    }

    public Long getTenantId() {
        return tenantId;
    }

    public Long getCreatedBy() {
        return createdBy;
    }

    public Date getCreated() {
        return created;
    }
}
