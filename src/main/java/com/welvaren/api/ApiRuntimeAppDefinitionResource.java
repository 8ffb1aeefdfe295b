/*
 * Serves one runtime app definition, looked up by its numeric id over GET, and returns whatever
 * the runtime app definition service gives back as JSON.
 */
package com.welvaren.api;

import com.welvaren.model.runtime.AppDefinitionRepresentation;
import com.welvaren.service.runtime.AlfrescoRuntimeAppDefinitionService;
import com.codahale.metrics.annotation.Timed;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * This controller shares its base path with the collection controller for runtime app definitions.
 * Spring tells the two apart because this one maps only the path that has an id segment after the
 * base path.
 */
@RestController
@RequestMapping(value = "/enterprise/runtime-app-definitions", produces = "application/json")
@Tag(name = "runtime-app-definitions" , description = "Retrieve and manage runtime apps")
public class ApiRuntimeAppDefinitionResource {
    
    @Autowired
    protected AlfrescoRuntimeAppDefinitionService runtimeAppDefinitionService;

    @Timed
    @RequestMapping(value = "/{appDefinitionId}", method = RequestMethod.GET)
    @Operation(summary = "Get a runtime app")
    public AppDefinitionRepresentation getAppDefinition(@PathVariable Long appDefinitionId) {
        return runtimeAppDefinitionService.getAppDefinition(appDefinitionId);
    }

    
}
