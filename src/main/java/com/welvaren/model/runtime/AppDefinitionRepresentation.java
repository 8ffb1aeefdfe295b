/*
 * Represents a runtime app with its name, description, model id, deployment id, icon, theme and
 * tenant id. It is built either empty for setters to fill, or from a RuntimeAppDefinition entity,
 * whose copy covers every field except deploymentId.
 */
package com.welvaren.model.runtime;

import com.welvaren.domain.runtime.RuntimeAppDefinition;
import com.welvaren.model.common.AbstractRepresentation;

/**
 * A runtime app: an app definition deployed for the users of a tenant. To deploy, its id names the app definition model.
 */
public class AppDefinitionRepresentation extends AbstractRepresentation {

    protected Long id;
    protected String name;
    protected String description;
    protected Long modelId;
    /**
     * The one field the entity constructor leaves unset; it stays null unless setDeploymentId is
     * called.
     */
    protected String deploymentId;
    protected String icon;
    protected String theme;
    protected Long tenantId;

    public AppDefinitionRepresentation() {
    }

    /**
     * Copies seven fields straight from the entity's getters, so a null from any of them stays
     * null here.
     */
    public AppDefinitionRepresentation(RuntimeAppDefinition appDefinition) {
        this.id = appDefinition.getId();
        this.name = appDefinition.getName();
        this.description = appDefinition.getDescription();
        this.modelId = appDefinition.getModelId();
        this.icon = appDefinition.getIcon();
        this.theme = appDefinition.getTheme();
        this.tenantId = appDefinition.getTenantId();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public String getDeploymentId() {
        return deploymentId;
    }

    public void setDeploymentId(String deploymentId) {
        this.deploymentId = deploymentId;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public Long getTenantId() {
        return tenantId;
    }

    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }
}
