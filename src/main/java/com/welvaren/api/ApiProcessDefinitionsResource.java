/*
 * Lists process definitions through the injected AlfrescoProcessDefinitionService, passing three
 * optional filters straight through and returning the service's list wrapper as JSON.
 */
package com.welvaren.api;

import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.runtime.ProcessDefinitionRepresentation;
import com.welvaren.service.runtime.AlfrescoProcessDefinitionService;
import com.codahale.metrics.annotation.Timed;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/enterprise/process-definitions", produces = "application/json")
@Tag(name = "process-definitions", description = "Retrieve and manage process definitions")
public class ApiProcessDefinitionsResource {

    @Autowired
    protected AlfrescoProcessDefinitionService processDefinitionService;

    /**
     * The empty value maps this handler to the bare /enterprise/process-definitions prefix,
     * leaving every longer path to the per-definition controller that shares that prefix.
     */
    @RequestMapping(value = "", method = RequestMethod.GET)
    @Timed
    @Operation(summary = "Retrieve a list of process definitions", description = "Get a list of process definitions (visible within the tenant of the user)")
    public ResultListDataRepresentation<ProcessDefinitionRepresentation> getProcessDefinitions(@RequestParam(value = "latest", required = false) Boolean latest,
        @RequestParam(value = "appDefinitionId", required = false) Long appDefinitionId, @RequestParam(value = "deploymentId", required = false) String deploymentId) {

        // All three filters are optional and arrive as null when omitted; latest stays a Boolean,
        // so absent and false reach the service as distinct values.
        return processDefinitionService.getProcessDefinitions(latest, appDefinitionId, deploymentId);
    }
}
