/*
 * Reads, updates and deletes a single named variable of a task at
 * /enterprise/tasks/{taskId}/variables/{variableName}, forwarding each call to the injected task
 * service. Operations on the whole collection, on the shorter path, are in
 * ApiTaskVariablesResource. Spring keeps the two controllers apart by the extra {variableName}
 * segment.
 */
package com.welvaren.api;

import com.welvaren.model.runtime.RestVariable;
import com.welvaren.service.runtime.AlfrescoTaskService;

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
 * Shares its prefix and tag with ApiTaskVariablesResource, so both appear together in the
 * generated API docs.
 */
@RestController
@RequestMapping(value = "/enterprise/tasks", produces = MediaType.APPLICATION_JSON_VALUE)
@Tag(name = "task-variables", description = "Manage task variables")
public class ApiTaskVariableResource {

  /**
   * Injected by Spring; all three handlers delegate to it.
   */
  @Autowired
  protected AlfrescoTaskService taskService;
  /**
     * GET /enterprise/tasks/{taskId}/variables/{variableName} -> getVariable
     */
    @RequestMapping(value = "/{taskId}/variables/{variableName}", method = RequestMethod.GET)
    @Operation(summary = "Get a variable")
    public RestVariable getVariable(@PathVariable("taskId") String taskId,  @PathVariable("variableName") String variableName, @RequestParam(value="scope", required=false) String scope) {
      // scope is optional, and when the query parameter is absent the service receives null.
      return taskService.getVariable(taskId, variableName, scope);
    }

    /**
     * PUT /enterprise/tasks/{taskId}/variables/{variableName} -> updateVariable
     */
    @RequestMapping(value = "/{taskId}/variables/{variableName}", method = RequestMethod.PUT, consumes = MediaType.APPLICATION_JSON_VALUE)
    @Operation(summary = "Update a variable")
    public RestVariable updateVariable(@PathVariable("taskId") String taskId,  @PathVariable("variableName") String variableName, @RequestBody RestVariable restVariable) {
      // Takes no scope parameter. The name comes from the path and the value from the body, and
      // both are passed to the service.
      return taskService.updateVariable(taskId, variableName, restVariable);
    }

    /**
     * DELETE /enterprise/tasks/{taskId}/variables/{variableName} -> delete Variable
     */
    @RequestMapping(value = "/{taskId}/variables/{variableName}", method = RequestMethod.DELETE)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @Operation(summary = "Delete a variable")
    public void deleteVariable(@PathVariable("taskId") String taskId,  @PathVariable("variableName") String variableName, @RequestParam(value="scope", required=false) String scopeString) {
      // Takes the same optional scope as the GET, passed as the raw string or null. A successful
      // delete answers 204 with no body.
      taskService.deleteVariable(taskId, variableName, scopeString);
    }
}
