/*
 * Answers queries over app deployments at the collection path. It binds seven optional query
 * parameters and passes them to the service's finder, which returns the matches in a result-list
 * representation.
 */
package com.welvaren.api;

import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.runtime.AppDeploymentRepresentation;
import com.welvaren.service.runtime.AlfrescoRuntimeAppDefinitionService;
import com.codahale.metrics.annotation.Timed;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/enterprise/runtime-app-deployments", produces = "application/json")
@Tag(name = "runtime-app-deployments" , description = "Retrieve and manage runtime app deployments")
public class ApiRuntimeAppDeploymentsResource {

    @Autowired
    protected AlfrescoRuntimeAppDefinitionService runtimeAppDefinitionService;

    @RequestMapping(value = "", method = RequestMethod.GET)
    @Operation(summary = "Query app deployments")
    @Timed
    public ResultListDataRepresentation<AppDeploymentRepresentation> getAppDefinitions(@RequestParam(required = false) String nameLike,
                                                                                       @RequestParam(required = false) Long tenantId, @RequestParam(required = false) Boolean latest,
                                                                                       @RequestParam(required = false) Integer start, @RequestParam(required = false) String sort,
                                                                                       @RequestParam(required = false) String order, @RequestParam(required = false) Integer size) {
        // The service takes these arguments in a different order from the request parameters: sort
        // and order come before start and size. A new parameter must therefore be placed by the
        // service signature, not by this list. Every parameter may be null; a bare GET, for
        // example, sends seven nulls.
        return runtimeAppDefinitionService.findAppDeployments(nameLike, tenantId, latest, sort, order, start, size);
    }
}
