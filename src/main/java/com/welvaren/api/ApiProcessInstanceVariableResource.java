/*
 * Handles a single named variable of a process instance: read it with GET, replace it with PUT, or
 * remove it with DELETE. The process instance ID and variable name always come from the path. Each
 * handler is one call to the shared process instance service. The controller shares its base path
 * and Swagger tag with the list-level variables controller, and the extra {variableName} segment
 * keeps the two sets of mappings apart.
 */
package com.welvaren.api;

import com.welvaren.model.runtime.RestVariable;
import com.welvaren.service.runtime.AlfrescoProcessInstanceService;
import com.codahale.metrics.annotation.Timed;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/enterprise/process-instances", produces = "application/json")
@Tag(name = "process-instance-variables", description = "Retrieve and manage process instance variables")
public class ApiProcessInstanceVariableResource {

  /**
   * The service that every handler here delegates to, with the instance ID and variable name taken
   * from the path.
   */
  @Autowired protected AlfrescoProcessInstanceService processInstanceService;

  /**
   * Returns the service's RestVariable for the named variable as JSON.
   */
  @RequestMapping(
      value = "/{processInstanceId}/variables/{variableName}",
      method = RequestMethod.GET)
  @Timed
  @Operation(summary = "Get a variable")
  public RestVariable getProcessInstanceVariable(
      @PathVariable("processInstanceId") String processInstanceId,
      @PathVariable("variableName") String variableName) {
    return processInstanceService.getProcessInstanceVariable(processInstanceId, variableName);
  }

  /**
   * consumes = application/json means Spring rejects a PUT with any other Content-Type before this
   * method runs.
   */
  @RequestMapping(
      value = "/{processInstanceId}/variables/{variableName}",
      method = RequestMethod.PUT,
      consumes = "application/json")
  @Operation(summary = "Update a variable")
  public RestVariable updateProcessInstanceVariable(
      @PathVariable("processInstanceId") String processInstanceId,
      @PathVariable("variableName") String variableName,
      @RequestBody RestVariable restVariable) {
    // The variable name always comes from the path. The body is passed alongside it unchanged, so
    // the controller never compares the two names.
    return processInstanceService.updateProcessInstanceVariable(
        processInstanceId, variableName, restVariable);
  }

  /**
   * A successful delete answers 204 with no body.
   */
  @RequestMapping(
      value = "/{processInstanceId}/variables/{variableName}",
      method = RequestMethod.DELETE)
  @ResponseStatus(value = HttpStatus.NO_CONTENT)
  @Operation(summary = "Delete a variable")
  public void deleteProcessInstanceVariable(
      @PathVariable("processInstanceId") String processInstanceId,
      @PathVariable("variableName") String variableName) {
    processInstanceService.deleteProcessInstanceVariable(processInstanceId, variableName);
  }
}
