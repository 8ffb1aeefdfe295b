/*
 * Works with a process instance's variables as a list. GET returns them all, POST creates a batch,
 * and PUT creates or updates a batch. Each handler forwards the path ID, and for writes the whole
 * request list, to the process instance service in a single call, and returns the list the service
 * produces. The single-variable controller shares this base path and tag, and the absence of a
 * {variableName} segment is what routes requests here.
 */
package com.welvaren.api;

import com.welvaren.model.runtime.RestVariable;
import com.welvaren.service.runtime.AlfrescoProcessInstanceService;
import com.codahale.metrics.annotation.Timed;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/enterprise/process-instances", produces = "application/json")
@Tag(name = "process-instance-variables", description = "Retrieve and manage process instance variables")
public class ApiProcessInstanceVariablesResource {

  /**
   * The same service type the other process-instance controllers inject.
   */
  @Autowired protected AlfrescoProcessInstanceService processInstanceService;

  @RequestMapping(value = "/{processInstanceId}/variables", method = RequestMethod.GET)
  @Timed
  @Operation(summary = "List variables")
  public List<RestVariable> getProcessInstanceVariables(
      @PathVariable("processInstanceId") @Parameter(description = "Process instance ID") String processInstanceId) {
    // Returns the variables as a bare JSON array, not wrapped in a result-list object.
    return processInstanceService.getProcessInstanceVariables(processInstanceId);
  }

  /**
   * POST is for creating variables. PUT on the same path is the create-or-update variant, so the
   * HTTP method alone selects which service operation runs.
   */
  @RequestMapping(
      value = "/{processInstanceId}/variables",
      method = RequestMethod.POST,
      consumes = "application/json")
  @Timed
  @Operation(summary = "Create variables")
  public List<RestVariable> createProcessInstanceVariables(
      @PathVariable("processInstanceId") @Parameter(description = "Process instance ID") String processInstanceId,
      @RequestBody List<RestVariable> restVariables) {
    // The whole list goes to the service in one call. How it handles an empty list or duplicate
    // names is decided there.
    return processInstanceService.createProcessInstanceVariables(processInstanceId, restVariables);
  }

  @RequestMapping(
      value = "/{processInstanceId}/variables",
      method = RequestMethod.PUT,
      consumes = "application/json")
  @Timed
  @Operation(summary = "Create or update variables")
  public List<RestVariable> createOrUpdateProcessInstanceVariables(
      @PathVariable("processInstanceId") @Parameter(description = "Process instance ID") String processInstanceId,
      @RequestBody List<RestVariable> restVariables) {
    // Like the POST handler, this passes the full list through. The difference lies only in which
    // service method receives it.
    return processInstanceService.createOrUpdateProcessInstanceVariables(
        processInstanceId, restVariables);
  }
}
