/*
 * Persists a form definition as a JPA entity on the runtime_form table. Its JSON sits in a
 * large-object column, and its links to a model, an app definition and a deployment are plain ids.
 */
package com.welvaren.domain.runtime;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

/**
 * A form deployed with an app deployment, or attached to a task: the form model's definition as it was then.
 */
@Entity
@Table(name = "runtime_form")
public class RuntimeForm {

    /**
     * The database identity column fills this on insert; it is null before persisting and has no
     * setter.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String name;
    private String description;
    private Long modelId;
    /**
     * Both the app definition id and the deployment id are nullable Longs, and this class requires
     * neither, so either may be null.
     */
    private Long appDefinitionId;
    private Long appDeploymentId;
    private Long tenantId;
    private Date created;

    @Lob
    private String definitionJson;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    public Long getAppDefinitionId() {
        return appDefinitionId;
    }

    public void setAppDefinitionId(Long appDefinitionId) {
        this.appDefinitionId = appDefinitionId;
    }

    public Long getAppDeploymentId() {
        return appDeploymentId;
    }

    public void setAppDeploymentId(Long appDeploymentId) {
        this.appDeploymentId = appDeploymentId;
    }

    public Long getTenantId() {
        return tenantId;
    }

    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public String getDefinitionJson() {
        return definitionJson;
    }

    public void setDefinitionJson(String definitionJson) {
        this.definitionJson = definitionJson;
    }
}
