/*
 * Handles the collection side of runtime app definitions. GET lists the apps from the service,
 * wrapped in a result-list representation. POST deploys the published apps described by the
 * request body. Both methods hand their work straight to the same service and add no logic of
 * their own.
 */
package com.welvaren.api;

import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.runtime.AppDefinitionRepresentation;
import com.welvaren.model.runtime.RuntimeAppDefinitionSaveRepresentation;
import com.welvaren.service.runtime.AlfrescoRuntimeAppDefinitionService;
import com.codahale.metrics.annotation.Timed;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/enterprise/runtime-app-definitions", produces = "application/json")
@Tag(name = "runtime-app-definitions" , description = "Retrieve and manage runtime apps")
public class ApiRuntimeAppDefinitionsResource {

    @Autowired
    protected AlfrescoRuntimeAppDefinitionService runtimeAppDefinitionService;

    /**
     * With no value of its own, this mapping takes the bare class path. So only requests without
     * an id segment reach this class, not the single-app controller that shares the base path.
     */
    @RequestMapping(method = RequestMethod.GET)
    @Operation(summary = "List runtime apps", description = "When a user logs in into Alfresco Process Services Suite, " +
            "a landing page is displayed containing all the apps that the user is allowed to see and use. These are " +
            "referred to as runtime apps.")
    @Timed
    public ResultListDataRepresentation<AppDefinitionRepresentation> getAppDefinitions() {
        // The whole list comes back from one call, because this endpoint takes no paging or filter
        // parameters.
        return runtimeAppDefinitionService.getAppDefinitions();
    }

    @RequestMapping(method = RequestMethod.POST)
    @ResponseStatus(value = HttpStatus.OK)
    @Operation(summary = "Deploy a published app", description = "Deploying an app allows the user to see it on " +
            "his/her landing page. Apps must be published before they can be deployed.")
    @Timed
    public void deployAppDefinitions(@RequestBody RuntimeAppDefinitionSaveRepresentation saveObject) {
        // The JSON body is bound to the save representation before this call. The method returns
        // nothing, and the explicit status makes a deploy that finishes without an exception
        // answer 200 with an empty body.
        runtimeAppDefinitionService.deployAppDefinitions(saveObject);
    }
}
