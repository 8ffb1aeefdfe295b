package com.welvaren.rest.runtime;

import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.runtime.UserFilterOrderRepresentation;
import com.welvaren.model.runtime.UserProcessInstanceFilterRepresentation;
import com.welvaren.model.runtime.UserTaskFilterRepresentation;
import com.welvaren.service.runtime.AlfrescoUserFilterService;
import com.codahale.metrics.annotation.Timed;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * Runtime REST API for managing user filters
 *
 */
@RestController
public class UserFiltersResource
{

    /**
     * Every filter endpoint delegates here, so rules about ownership of filters and the current
     * user are applied in the service.
     */
    @Autowired
    protected AlfrescoUserFilterService userFilterService;

    /* Task filters */
    /**
     * Get the available task filters for the current user.
     *
     * @param appId
     */
    @RequestMapping(value = "/rest/filters/tasks", method = RequestMethod.GET)
    @Timed
    public ResultListDataRepresentation<UserTaskFilterRepresentation> getUserTaskFilters(@RequestParam(required = false) Long appId)
    {
        // The appId is optional and arrives as null when omitted; the service decides what a null
        // appId means.
        return userFilterService.getUserTaskFilters(appId);
    }

    /**
     * Get an individual's task filter by id.
     *
     * @param userFilterId
     */
    @RequestMapping(value = "/rest/filters/tasks/{userFilterId}", method = RequestMethod.GET)
    @Timed
    public UserTaskFilterRepresentation getUserTaskFilter(@PathVariable Long userFilterId)
    {
        // The id is bound as a Long, so a non-numeric path segment is rejected by Spring before
        // this method runs.
        return userFilterService.getUserTaskFilter(userFilterId);
    }

    /**
     * Update a user filter by id.
     *
     * @param userFilterId
     * @param userTaskFilterRepresentation
     */
    @RequestMapping(value = "/rest/filters/tasks/{userFilterId}", method = RequestMethod.PUT)
    @Timed
    public UserTaskFilterRepresentation updateUserTaskFilter(@PathVariable Long userFilterId, @RequestBody UserTaskFilterRepresentation userTaskFilterRepresentation)
    {
        // The filter id is taken from the path and passed separately from the body, so any id
        // inside the body is a separate value for the service to handle.
        return userFilterService.updateUserTaskFilter(userFilterId, userTaskFilterRepresentation);
    }

    /**
     * Delete a user filter by id.
     *
     * @param userFilterId
     */
    @RequestMapping(value = "/rest/filters/tasks/{userFilterId}", method = RequestMethod.DELETE)
    @ResponseStatus(value = HttpStatus.OK)
    @Timed
    public void deleteUserTaskFilter(@PathVariable Long userFilterId)
    {
        // Responds 200 with an empty body rather than 204, because of the ResponseStatus
        // annotation.
        userFilterService.deleteUserTaskFilter(userFilterId);
    }

    /**
     * Create a new user filter for the current user.
     *
     * @param userTaskFilterRepresentation
     */
    @RequestMapping(value = "/rest/filters/tasks", method = RequestMethod.POST)
    @Timed
    public UserTaskFilterRepresentation createUserTaskFilter(@RequestBody UserTaskFilterRepresentation userTaskFilterRepresentation)
    {
        // POST on the collection path creates a filter; the created filter is returned so the
        // client can learn its new id.
        return userFilterService.createUserTaskFilter(userTaskFilterRepresentation);
    }

    /**
     * Change the order of the user task filter for the current user.
     *
     * @param filterOrderRepresentation
     */
    @RequestMapping(value = "/rest/filters/tasks", method = RequestMethod.PUT)
    @ResponseStatus(value = HttpStatus.OK)
    @Timed
    public void orderUserTaskFilters(@RequestBody UserFilterOrderRepresentation filterOrderRepresentation)
    {
        // A PUT on the collection path reorders filters, while a PUT on an id path updates one
        // filter; the two are told apart only by the path.
        userFilterService.orderUserTaskFilters(filterOrderRepresentation);
    }

    /* Process Instance filters */

    /**
     * Get the available process instance filters for the current user.
     *
     * @param appId
     */
    @RequestMapping(value = "/rest/filters/processes", method = RequestMethod.GET)
    @Timed
    public ResultListDataRepresentation<UserProcessInstanceFilterRepresentation> getUserProcessInstanceFilters(@RequestParam(required = false) Long appId)
    {
        // This mirrors the task filter listing; a missing appId is passed through as null.
        return userFilterService.getUserProcessInstanceFilters(appId);
    }

    /**
     * Get an individual's process instance filter by id.
     *
     * @param userFilterId
     */
    @RequestMapping(value = "/rest/filters/processes/{userFilterId}", method = RequestMethod.GET)
    @Timed
    public UserProcessInstanceFilterRepresentation getUserProcessInstanceFilter(@PathVariable Long userFilterId)
    {
        // Process instance filters live in their own path space, so ids are looked up only among
        // process instance filters through this call.
        return userFilterService.getUserProcessInstanceFilter(userFilterId);
    }

    /**
     * Update a process instance filter by id.
     *
     * @param userFilterId
     * @param userProcessInstanceFilterRepresentation
     */
    @RequestMapping(value = "/rest/filters/processes/{userFilterId}", method = RequestMethod.PUT)
    @Timed
    public UserProcessInstanceFilterRepresentation updateUserProcessInstanceFilter(@PathVariable Long userFilterId,
            @RequestBody UserProcessInstanceFilterRepresentation userProcessInstanceFilterRepresentation)
    {
        // The path id and the body go to the service as separate arguments, just as for task
        // filter updates.
        return userFilterService.updateUserProcessInstanceFilter(userFilterId, userProcessInstanceFilterRepresentation);
    }

    /**
     * Delete a process instance filter by id.
     *
     * @param userFilterId
     */
    @RequestMapping(value = "/rest/filters/processes/{userFilterId}", method = RequestMethod.DELETE)
    @ResponseStatus(value = HttpStatus.OK)
    @Timed
    public void deleteUserProcessInstanceFilter(@PathVariable Long userFilterId)
    {
        // Responds 200 with no body once the service returns; any failure surfaces as an exception
        // from the service.
        userFilterService.deleteUserProcessInstanceFilter(userFilterId);
    }

    /**
     * Create a new process instance filter for the current user.
     *
     * @param userProcessInstanceFilterRepresentation
     */
    @RequestMapping(value = "/rest/filters/processes", method = RequestMethod.POST)
    @Timed
    public UserProcessInstanceFilterRepresentation createUserProcessInstanceFilter(@RequestBody UserProcessInstanceFilterRepresentation userProcessInstanceFilterRepresentation)
    {
        // Creates the filter for the current user, as the doc comment says; the body supplies only
        // the filter definition.
        return userFilterService.createUserProcessInstanceFilter(userProcessInstanceFilterRepresentation);
    }

    /**
     * Change the order of the user process instance filter for the current user.
     *
     * @param filterOrderRepresentation
     */
    @RequestMapping(value = "/rest/filters/processes", method = RequestMethod.PUT)
    @ResponseStatus(value = HttpStatus.OK)
    @Timed
    public void orderUserProcessInstanceFilters(@RequestBody UserFilterOrderRepresentation filterOrderRepresentation)
    {
        // The same order representation type is used for task filters; here it reorders only
        // process instance filters.
        userFilterService.orderUserProcessInstanceFilters(filterOrderRepresentation);
    }
}
