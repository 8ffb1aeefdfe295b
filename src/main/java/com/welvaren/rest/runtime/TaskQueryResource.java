/*
 * Exposes two read operations for tasks as POST endpoints, so the query or filter criteria travel
 * as a JSON body and not as URL parameters. Both pass the deserialized request to the injected
 * query service and return its result list unchanged as JSON.
 */
package com.welvaren.rest.runtime;

import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.runtime.TaskFilterRequestRepresentation;
import com.welvaren.model.runtime.TaskRepresentation;
import com.welvaren.model.runtime.dto.TaskQueryRepresentation;
import com.welvaren.service.runtime.AlfrescoTaskQueryService;
import com.codahale.metrics.annotation.Timed;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * Runtime REST API for issuing Task Queries.
 *
 */
@RestController
public class TaskQueryResource
{

    /**
     * The only dependency; both endpoints delegate to it.
     */
    @Autowired
    protected AlfrescoTaskQueryService taskQueryService;

    /**
     * Query tasks
     *
     * @param queryRepresentation Representation of the Query to execute
     */
    @RequestMapping(value = "/rest/query/tasks", method = RequestMethod.POST, produces = "application/json")
    @Timed
    public ResultListDataRepresentation<TaskRepresentation> listTasks(@RequestBody TaskQueryRepresentation queryRepresentation)
    {

        // Paging, sorting and matching are done by the query service, and this method adds nothing
        // to the criteria.
        return taskQueryService.listTasks(queryRepresentation);

    }

    /**
     * Filter tasks
     *
     * @param requestNode Representation of the filter request to execute
     */
    @RequestMapping(value = "/rest/filter/tasks", method = RequestMethod.POST, produces = "application/json")
    @Timed
    public ResultListDataRepresentation<TaskRepresentation> filterTasks(@RequestBody TaskFilterRequestRepresentation requestNode)
    {

        // Takes a filter request instead of a raw query; the separate path lets a client choose
        // which of the two request shapes to send.
        return taskQueryService.filterTasks(requestNode);

    }
}
