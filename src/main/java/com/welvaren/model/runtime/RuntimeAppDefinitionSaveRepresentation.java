package com.welvaren.model.runtime;

import com.welvaren.model.common.AbstractRepresentation;

import java.util.List;

/**
 * The published app definitions to deploy, by the ids of their models.
 */
public class RuntimeAppDefinitionSaveRepresentation extends AbstractRepresentation {

    /**
     * The list is stored by reference and is null until set. Nothing here checks it for emptiness
     * or duplicates.
     */
    protected List<AppDefinitionRepresentation> appDefinitions;

    public List<AppDefinitionRepresentation> getAppDefinitions() {
        return appDefinitions;
    }

    public void setAppDefinitions(List<AppDefinitionRepresentation> appDefinitions) {
        this.appDefinitions = appDefinitions;
    }
}
