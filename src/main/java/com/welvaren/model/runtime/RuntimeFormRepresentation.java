/*
 * Copies a RuntimeForm's values into fields at construction and exposes them through getters only;
 * the class has no setters.
 */
package com.welvaren.model.runtime;

import com.welvaren.domain.runtime.RuntimeForm;
import com.welvaren.model.common.AbstractRepresentation;

import java.util.Date;

public class RuntimeFormRepresentation extends AbstractRepresentation {

    protected Long id;
    protected String name;
    protected String description;
    protected Long modelId;
    protected Long appDefinitionId;
    protected Long appDeploymentId;
    protected Long tenantId;
    protected Date created;

    /**
     * Each field is a straight copy with no renaming or derivation; a null form throws
     * NullPointerException at the first getter call.
     */
    public RuntimeFormRepresentation(RuntimeForm form) {
        this.id = form.getId();
        this.name = form.getName();
        this.description = form.getDescription();
        this.modelId = form.getModelId();
        // Both the app definition id and the app deployment id are carried, whereas
        // RuntimeDecisionTableRepresentation keeps only the deployment id.
        this.appDefinitionId = form.getAppDefinitionId();
        this.appDeploymentId = form.getAppDeploymentId();
        this.tenantId = form.getTenantId();
        this.created = form.getCreated();
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Long getModelId() {
        return modelId;
    }

    public Long getAppDefinitionId() {
        return appDefinitionId;
    }

    public Long getAppDeploymentId() {
        return appDeploymentId;
    }

    public Long getTenantId() {
        return tenantId;
    }

    public Date getCreated() {
        return created;
    }
}
