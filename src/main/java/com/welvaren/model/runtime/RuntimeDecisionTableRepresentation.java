/*
 * Takes a read-only snapshot of a RuntimeDecisionTable at construction. The class has getters but
 * no setters, so its values stay as first copied.
 */
package com.welvaren.model.runtime;

import com.welvaren.domain.runtime.RuntimeDecisionTable;
import com.welvaren.model.common.AbstractRepresentation;

import java.util.Date;

public class RuntimeDecisionTableRepresentation extends AbstractRepresentation {

    protected Long id;
    protected String name;
    protected String key;
    protected String description;
    protected Long modelId;
    protected Long deploymentId;
    protected Long tenantId;
    protected Date created;

    /**
     * A null decisionTable throws NullPointerException at the first getter call.
     */
    public RuntimeDecisionTableRepresentation(RuntimeDecisionTable decisionTable) {
        this.id = decisionTable.getId();
        this.name = decisionTable.getName();
        // The domain's decisionKey is exposed here under the shorter name key.
        this.key = decisionTable.getDecisionKey();
        this.description = decisionTable.getDescription();
        this.modelId = decisionTable.getModelId();
        // Filled from getAppDeploymentId, so deploymentId here is the app deployment id, not a
        // separate value.
        this.deploymentId = decisionTable.getAppDeploymentId();
        this.tenantId = decisionTable.getTenantId();
        this.created = decisionTable.getCreated();
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public String getDescription() {
        return description;
    }

    public Long getModelId() {
        return modelId;
    }

    public Long getDeploymentId() {
        return deploymentId;
    }

    public Long getTenantId() {
        return tenantId;
    }

    public Date getCreated() {
        return created;
    }
}
