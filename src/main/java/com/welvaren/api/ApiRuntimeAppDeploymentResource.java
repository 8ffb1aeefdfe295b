/*
 * Handles single app deployments under the enterprise path. It can fetch one by numeric id, delete
 * it, export its archive as a zip, or find a deployment from an engine deployment id or a DMN
 * deployment id. Each method passes its arguments unchanged to the runtime app definition service,
 * so any checking or lookup happens there.
 */
package com.welvaren.api;

import com.welvaren.model.runtime.AppDeploymentRepresentation;
import com.welvaren.service.runtime.AlfrescoRuntimeAppDefinitionService;
import com.codahale.metrics.annotation.Timed;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/enterprise", produces = "application/json")
@Tag(name = "runtime-app-deployments" , description = "Retrieve and manage runtime app deployments")
public class ApiRuntimeAppDeploymentResource {

    @Autowired
    protected AlfrescoRuntimeAppDefinitionService runtimeAppDefinitionService;

    @RequestMapping(value = "/runtime-app-deployments/{appDeploymentId}", method = RequestMethod.GET)
    @Operation(summary = "Get an app deployment")
    @Timed
    public AppDeploymentRepresentation getAppDeployment(@PathVariable Long appDeploymentId) {
        return runtimeAppDefinitionService.getAppDeployment(appDeploymentId);
    }

    @RequestMapping(value = "/runtime-app-deployments/{appDeploymentId}", method = RequestMethod.DELETE)
    @Operation(summary = "Remove an app deployment")
    @ResponseStatus(value = HttpStatus.OK)
    @Timed
    public void deleteAppDeployment(@PathVariable Long appDeploymentId) {
        // The explicit status fixes the reply at 200 with an empty body once the service returns
        // without throwing.
        runtimeAppDefinitionService.deleteAppDeployment(appDeploymentId);
    }

    @RequestMapping(value = "/export-app-deployment/{deploymentId}",
            method = RequestMethod.GET, produces = "application/zip")
    @Operation(summary = "Export the app archive for a deployment")
    @Timed
    public void exportAppDefinition(HttpServletResponse response, @PathVariable String deploymentId) throws IOException {
        // Here the id is a String, unlike the Long ids of the other mappings. The raw servlet
        // response is handed to the service and the method returns nothing, so any archive bytes
        // must leave through that response rather than through a return value.
        runtimeAppDefinitionService.exportAppDefinition(response, deploymentId);
    }

    @RequestMapping(value = "/runtime-app-deployment", method = RequestMethod.GET)
    @Operation(summary = "Get an app by deployment ID or DMN deployment ID",
            description = "Either a deploymentId or a dmnDeploymentId must be provided")
    @Timed
    public AppDeploymentRepresentation getRuntimeAppDeploymentByDeployment(@RequestParam(required = false) String deploymentId, @RequestParam(required = false) Long dmnDeploymentId) {
        // Both query parameters are optional at binding, so either may arrive as null. This method
        // does not check that one of them is present; it passes both on as they are.
        return runtimeAppDefinitionService.getRuntimeAppDeploymentByDeployment(deploymentId, dmnDeploymentId);
    }
}
