package com.welvaren.domain.runtime;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A deployment of a runtime app: the published app definition version and the engine deployment of its processes.
 */
@Entity
@Table(name = "runtime_app_deployment")
public class RuntimeAppDeployment {

    /**
     * Assigned by the database identity column at insert; it is null before the entity is
     * persisted and has no setter.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Id of the RuntimeAppDefinition this deployment belongs to. It is a plain number, not a
     * mapped relation, so JPA neither loads nor checks that row.
     */
    private Long appDefinitionId;
    private String name;
    /**
     * Version of the app definition model that was deployed; as a boxed Integer it is null until
     * set.
     */
    private Integer modelVersion;
    /**
     * The engine deployment id is text, unlike the Long DMN deployment id below, so the two can't
     * be swapped without a conversion.
     */
    private String deploymentId;
    private Long dmnDeploymentId;
    private Long tenantId;
    private Long createdBy;
    private Date created;

    public Long getId() {
        return id;
    }

    public Long getAppDefinitionId() {
        return appDefinitionId;
    }

    public void setAppDefinitionId(Long appDefinitionId) {
        this.appDefinitionId = appDefinitionId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getModelVersion() {
        return modelVersion;
    }

    public void setModelVersion(Integer modelVersion) {
        this.modelVersion = modelVersion;
    }

    public String getDeploymentId() {
        return deploymentId;
    }

    public void setDeploymentId(String deploymentId) {
        this.deploymentId = deploymentId;
    }

    public Long getDmnDeploymentId() {
        return dmnDeploymentId;
    }

    public void setDmnDeploymentId(Long dmnDeploymentId) {
        this.dmnDeploymentId = dmnDeploymentId;
    }

    public Long getTenantId() {
        return tenantId;
    }

    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }

    public Long getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(Long createdBy) {
        this.createdBy = createdBy;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }
}
