/*
 * Handles a task's variables as a collection at /enterprise/tasks/{taskId}/variables: listing
 * them, creating several in one request, and deleting the local ones. Each handler binds the task
 * id, plus either the optional scope or the JSON array, and makes one call to the injected task
 * service.
 */
package com.welvaren.api;

import com.welvaren.model.runtime.RestVariable;
import com.welvaren.service.runtime.AlfrescoTaskService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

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
 * Uses the same prefix and tag as ApiTaskVariableResource, but maps only the path without a
 * variable name.
 */
@RestController
@RequestMapping(value = "/enterprise/tasks", produces = MediaType.APPLICATION_JSON_VALUE)
@Tag(name = "task-variables", description = "Manage task variables")
public class ApiTaskVariablesResource {

  /**
   * Injected by Spring; all three handlers delegate to it.
   */
  @Autowired
  protected AlfrescoTaskService taskService;

     /**
     * GET /enterprise/tasks/{taskId}/variables -> getVariables
     */
    @RequestMapping(value = "/{taskId}/variables", method = RequestMethod.GET)
    @Operation(summary = "List variables")
    public List<RestVariable> getVariables(@PathVariable String taskId, @RequestParam(value="scope", required=false) String scope) {
        // scope is optional and null when omitted; GET /t1/variables?scope=local passes "local" to
        // the service.
        return taskService.getVariables(taskId, scope);
    }
    /**
     * POST /enterprise/tasks/{taskId}/variables -> createTaskVariable
     */
    @RequestMapping(value = "/{taskId}/variables", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE)
    @Operation(summary = "Create variables")
    public List<RestVariable> createTaskVariable(@PathVariable String taskId, @RequestBody List<RestVariable> restVariables) {
      // The body must be a JSON array and is bound to List<RestVariable>. The list the service
      // returns is sent back as the response.
      return taskService.createVariables(taskId, restVariables);
    }
      /**
     * DELETE /enterprise/tasks/{taskId}/variables -> deleteAllLocalTaskVariables
     */
    @RequestMapping(value = "/{taskId}/variables", method = RequestMethod.DELETE)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @Operation(summary = "Create or update variables")
    public void deleteAllLocalTaskVariables(@PathVariable String taskId) {
      // Unlike the GET, there is no scope parameter here. The call goes to the local-variable
      // delete, and success answers 204.
      taskService.deleteAllLocalTaskVariables(taskId);
    }

}
