/*
 * Creates standalone tasks through a single POST to /enterprise/tasks. It passes the JSON body to
 * the injected task service and returns the TaskRepresentation the service gives back.
 */
package com.welvaren.api;

import com.welvaren.model.runtime.TaskRepresentation;
import com.welvaren.service.runtime.AlfrescoTaskService;
import com.codahale.metrics.annotation.Timed;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * Shares the /enterprise/tasks prefix and tasks tag with ApiTaskResource. value "" on the handler
 * maps the POST to the prefix itself.
 */
@RestController
@RequestMapping(value = "/enterprise/tasks", produces = MediaType.APPLICATION_JSON_VALUE)
@Tag(name = "tasks", description = "Manage tasks")
public class ApiTasksResource {

    /**
     * Injected by Spring; the single handler delegates to it.
     */
    @Autowired
    protected AlfrescoTaskService taskService;


    /**
     * POST /enterprise/tasks -> createNewTask
     */
    @RequestMapping(value = "", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE)
    @Timed
    @Operation(summary = "Create a standalone task", description = "A standalone task is one which is not " +
            "associated with any process instance.")
    @ApiResponse(responseCode = "400", description = "If the task ID is not empty")
    public TaskRepresentation createNewTask(@RequestBody TaskRepresentation taskRepresentation,
                                 HttpServletRequest request) {

      // Only the body is passed to the service. With no @ResponseStatus, a successful call answers
      // Spring's default 200 with the returned representation.
      return taskService.createNewTask(taskRepresentation);
    }
}
