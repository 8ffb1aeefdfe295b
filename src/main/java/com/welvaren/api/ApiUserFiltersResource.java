/*
 * Exposes REST endpoints under /enterprise/filters for the current user's saved task filters and
 * process instance filters, answering in JSON. Each kind has the same six operations: list
 * (optionally narrowed by an app id), get, update, delete, create and re-order. Every handler
 * passes its path variable and deserialized body straight to the one injected filter service and
 * returns that service's result unchanged, so lookup and validation rules live in the service. The
 * controller keeps no state of its own beyond that service reference.
 */
package com.welvaren.api;

import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.runtime.UserFilterOrderRepresentation;
import com.welvaren.model.runtime.UserProcessInstanceFilterRepresentation;
import com.welvaren.model.runtime.UserTaskFilterRepresentation;
import com.welvaren.service.runtime.AlfrescoUserFilterService;
import com.codahale.metrics.annotation.Timed;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * All mappings below are relative to /enterprise/filters and produce JSON, and the tag groups them
 * in the generated OpenAPI description.
 */
@RestController
@RequestMapping(value = "/enterprise/filters", produces = MediaType.APPLICATION_JSON_VALUE)
@Tag(name = "user-filters", description = "Retrieve and manage user filters")
public class ApiUserFiltersResource {

    /**
     * Injected by Spring, this is the single collaborator that every handler delegates to.
     */
    @Autowired
    protected AlfrescoUserFilterService userFilterService;

    /**
     * GET /enterprise/filters/tasks
     */
    @RequestMapping(value = "/tasks", method = RequestMethod.GET)
    @Timed
    @Operation(summary = "List task filters", description = "Returns filters for the current user, optionally filtered by *appId*.")
    public ResultListDataRepresentation<UserTaskFilterRepresentation> getUserTaskFilters(
            @RequestParam(required = false) Long appId) {
        // appId is optional, so it arrives as null when the query parameter is absent and is
        // passed on as is.
        return userFilterService.getUserTaskFilters(appId);
    }

    /**
     * GET /enterprise/filters/tasks/{userFilterId}
     */
    @RequestMapping(value = "/tasks/{userFilterId}", method = RequestMethod.GET)
    @Timed
    @Operation(summary = "Get a task filter")
    public UserTaskFilterRepresentation getUserTaskFilter(@PathVariable Long userFilterId) {
        // The id is bound from the path as a Long, so a non-numeric segment fails binding before
        // this method runs.
        return userFilterService.getUserTaskFilter(userFilterId);
    }

    /**
     * PUT /enterprise/filters/tasks/{userFilterId}
     */
    @RequestMapping(value = "/tasks/{userFilterId}", method = RequestMethod.PUT, consumes = "application/json")
    @Timed
    @Operation(summary = "Update a task filter")
    public UserTaskFilterRepresentation updateUserTaskFilter(@PathVariable Long userFilterId,
            @RequestBody UserTaskFilterRepresentation userTaskFilterRepresentation) {
        // Both the path id and the body are handed over together, and this method does not compare
        // them, so which one identifies the filter is up to the service.
        return userFilterService.updateUserTaskFilter(userFilterId, userTaskFilterRepresentation);
    }

    /**
     * DELETE /enterprise/filters/tasks/{userFilterId}
     */
    @RequestMapping(value = "/tasks/{userFilterId}", method = RequestMethod.DELETE)
    @ResponseStatus(value = HttpStatus.OK)
    @Timed
    @Operation(summary = "Delete a task filter")
    public void deleteUserTaskFilter(@PathVariable Long userFilterId) {
        // The method returns nothing and @ResponseStatus fixes the status at 200, so a successful
        // delete answers with an empty body rather than 204.
        userFilterService.deleteUserTaskFilter(userFilterId);
    }

    /**
     * POST /enterprise/filters/tasks
     */
    @RequestMapping(value = "/tasks", method = RequestMethod.POST, consumes = "application/json")
    @Timed
    @Operation(summary = "Create a task filter")
    public UserTaskFilterRepresentation createUserTaskFilter(@RequestBody UserTaskFilterRepresentation userTaskFilterRepresentation) {
        // Creation uses POST on the collection path, and the response is whatever representation
        // the service builds from the request body.
        return userFilterService.createUserTaskFilter(userTaskFilterRepresentation);
    }

    /**
     * PUT /enterprise/filters/tasks
     */
    @RequestMapping(value = "/tasks", method = RequestMethod.PUT, consumes = MediaType.APPLICATION_JSON_VALUE)
    @ResponseStatus(HttpStatus.OK)
    @Timed
    @Operation(summary = "Re-order the list of user task filters")
    public void orderUserTaskFilters(@RequestBody UserFilterOrderRepresentation filterOrderRepresentation) {
        // PUT on the collection path re-orders, while PUT on /tasks/{userFilterId} updates one
        // filter; only the path tells the two apart, and both expect a JSON body.
        userFilterService.orderUserTaskFilters(filterOrderRepresentation);
    }

    /*
     * PROCESS INSTANCE FILTERS
     */

    /**
     * GET /enterprise/filters/processes
     */
    @RequestMapping(value = "/processes", method = RequestMethod.GET)
    @Timed
    @Operation(summary = "List process instance filters", description = "Returns filters for the current user, optionally filtered by *appId*.")
    public ResultListDataRepresentation<UserProcessInstanceFilterRepresentation> getUserProcessInstanceFilters(
            @RequestParam(required = false) Long appId) {
        // Same contract as the task filter list: a missing appId arrives as null and is passed
        // through unchanged.
        return userFilterService.getUserProcessInstanceFilters(appId);
    }

    /**
     * GET /enterprise/filters/processes/{id}
     */
    @RequestMapping(value = "/processes/{userFilterId}", method = RequestMethod.GET)
    @Timed
    @Operation(summary = "Get a process instance filter")
    public UserProcessInstanceFilterRepresentation getUserProcessInstanceFilter(@PathVariable Long userFilterId) {
        // Binds the same userFilterId path variable name as the task handlers, but here the id
        // refers to a process instance filter.
        return userFilterService.getUserProcessInstanceFilter(userFilterId);
    }

    /**
     * PUT /enterprise/filters/processes/{id}
     */
    @RequestMapping(value = "/processes/{userFilterId}", method = RequestMethod.PUT, consumes = "application/json")
    @Timed
    @Operation(summary = "Update a process instance filter")
    public UserProcessInstanceFilterRepresentation updateUserProcessInstanceFilter(@PathVariable Long userFilterId,
            @RequestBody UserProcessInstanceFilterRepresentation userProcessInstanceFilterRepresentation) {
        // As with task filters, the path id and the body go to the service together without being
        // checked against each other here.
        return userFilterService.updateUserProcessInstanceFilter(userFilterId, userProcessInstanceFilterRepresentation);
    }

    /**
     * DELETE /enterprise/filters/processes/{id}
     */
    @RequestMapping(value = "/processes/{userFilterId}", method = RequestMethod.DELETE)
    @ResponseStatus(value = HttpStatus.OK)
    @Timed
    @Operation(summary = "Delete a process instance filter")
    public void deleteUserProcessInstanceFilter(@PathVariable Long userFilterId) {
        // Answers 200 with an empty body when the service call returns normally.
        userFilterService.deleteUserProcessInstanceFilter(userFilterId);
    }

    /**
     * POST /enterprise/filters/processes
     */
    @RequestMapping(value = "/processes", method = RequestMethod.POST, consumes = "application/json")
    @Timed
    @Operation(summary = "Create a process instance filter")
    public UserProcessInstanceFilterRepresentation createUserProcessInstanceFilter(@RequestBody UserProcessInstanceFilterRepresentation userProcessInstanceFilterRepresentation) {
        // POST on /processes creates a filter, mirroring the task filter create.
        return userFilterService.createUserProcessInstanceFilter(userProcessInstanceFilterRepresentation);
    }

    /**
     * PUT /enterprise/filters/processes
     */
    @RequestMapping(value = "/processes", method = RequestMethod.PUT, consumes = MediaType.APPLICATION_JSON_VALUE)
    @ResponseStatus(HttpStatus.OK)
    @Timed
    @Operation(summary = "Re-order the list of user process instance filters")
    public void orderUserProcessInstanceFilters(@RequestBody UserFilterOrderRepresentation filterOrderRepresentation) {
        // The same order representation type serves both filter kinds, and only the service method
        // called here decides which list is re-ordered.
        userFilterService.orderUserProcessInstanceFilters(filterOrderRepresentation);
    }
}
