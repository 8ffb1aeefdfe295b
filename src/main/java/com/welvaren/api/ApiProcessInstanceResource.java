/*
 * Exposes REST endpoints for a single process instance under
 * /enterprise/process-instances/{processInstanceId}: reading it, its start form, audit log,
 * decision tasks, historic variables and diagram, cancelling or removing it, activating and
 * suspending it, and managing its user and group involvements (identity links). Every handler
 * forwards the path values, and for identity link creation the request body, to the shared
 * AlfrescoProcessInstanceService. Results are returned unchanged, except that the audit log goes
 * through AuditInfoTransformer and the decision tasks are wrapped in a
 * ResultListDataRepresentation. The diagram endpoint is the only one that catches an exception;
 * every other handler lets service exceptions propagate.
 */
package com.welvaren.api;

import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.editor.form.FormDefinitionRepresentation;
import com.welvaren.model.runtime.DecisionTaskRepresentation;
import com.welvaren.model.runtime.IdentityLinkRepresentation;
import com.welvaren.model.runtime.ProcessInstanceAuditInfoRepresentation;
import com.welvaren.model.runtime.ProcessInstanceRepresentation;
import com.welvaren.model.runtime.ProcessInstanceVariableRepresentation;
import com.welvaren.rest.util.AuditInfoTransformer;
import com.welvaren.service.exception.NotFoundException;
import com.welvaren.service.runtime.AlfrescoProcessInstanceService;
import com.codahale.metrics.annotation.Timed;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/enterprise/process-instances", produces = "application/json")
@Tag(name = "process-instances", description = "Query and manage process instances")
public class ApiProcessInstanceResource {

  /**
   * The injected service that every endpoint in this controller delegates to. It is the same
   * service type that the sibling controllers under /enterprise/process-instances inject.
   */
  @Autowired protected AlfrescoProcessInstanceService processInstanceService;

  @RequestMapping(
      value = "/{processInstanceId}",
      method = RequestMethod.GET,
      produces = "application/json")
  @Timed
  @Operation(summary = "Get a process instance")
  @ApiResponse(responseCode = "404", description = "If the process instance does not exist")
  public ProcessInstanceRepresentation getProcessInstance(
      @PathVariable String processInstanceId, HttpServletResponse response) {
    // Returns the service result, serialized as JSON. Nothing is caught here, so a missing
    // instance reaches the client through whatever handling applies to the service's exception,
    // unlike the diagram endpoint, which turns NotFoundException into a 404 itself.
    return processInstanceService.getProcessInstance(processInstanceId);
  }

  @RequestMapping(
      value = "/{processInstanceId}/start-form",
      method = RequestMethod.GET,
      produces = "application/json")
  @Timed
  @Operation(
      summary = "Get a process instance start form",
      description =
          "The start form for a process instance can be retrieved when the process definition has a"
              + " start form defined (hasStartForm = true on the process instance)")
  @ApiResponse(
      responseCode = "404",
      description =
          "If the process instance does not exist or the process definition does not have a start"
              + " form")
  public FormDefinitionRepresentation getProcessInstanceStartForm(
      @PathVariable String processInstanceId, HttpServletResponse response) {
    // No check for hasStartForm is made here. Whether an instance without a start form produces an
    // error depends entirely on the service.
    return processInstanceService.getProcessInstanceStartForm(processInstanceId);
  }

  @RequestMapping(value = "/{processInstanceId}", method = RequestMethod.DELETE)
  @ResponseStatus(value = HttpStatus.OK)
  @Timed
  @Operation(
      summary = "Cancel or remove a process instance",
      description =
          "If the process instance has not yet been completed, it will be cancelled. If it has"
              + " already finished or been cancelled then the process instance will be removed and"
              + " will no longer appear in queries.")
  @ApiResponses(
      value = {
        @ApiResponse(
            responseCode = "403",
            description =
                "If the user does not have permission to cancel or remove the process instance"),
        @ApiResponse(responseCode = "404", description = "If the process instance does not exist")
      })
  public void deleteProcessInstance(@PathVariable String processInstanceId) {
    // A single service call covers both outcomes in the operation description, cancelling a
    // running instance or removing a finished one. The controller does not check the instance
    // state itself.
    processInstanceService.deleteProcessInstance(processInstanceId);
  }

  @RequestMapping(value = "/{processInstanceId}/audit-log", method = RequestMethod.GET)
  @ResponseStatus(value = HttpStatus.OK)
  @Operation(summary = "Get the audit log for a process instance")
  @ApiResponse(responseCode = "404", description = "If the process instance does not exist")
  @Timed
  public ProcessInstanceAuditInfoRepresentation getTaskAuditLog(
      @PathVariable String processInstanceId) {
    // The raw audit data from the service is converted by AuditInfoTransformer into the response
    // object. The method name mentions a task, but the path and both calls work on a process
    // instance ID.
    return AuditInfoTransformer.processInstanceAuditInfoRepresentation(
        processInstanceService.getProcessInstanceAuditLog(processInstanceId));
  }

  @RequestMapping(value = "/{processInstanceId}/decision-tasks", method = RequestMethod.GET)
  @ResponseStatus(value = HttpStatus.OK)
  @Operation(summary = "Get decision tasks in a process instance")
  @ApiResponse(responseCode = "404", description = "If the process instance does not exist")
  @Timed
  public ResultListDataRepresentation<DecisionTaskRepresentation> getHistoricProcessInstanceDecisionTasks(
      @PathVariable String processInstanceId) {
    // The list is wrapped in a ResultListDataRepresentation, so clients receive a JSON object
    // containing the list. Historic variables and identity links are returned as bare JSON arrays,
    // and changing either shape breaks existing clients.
    return new ResultListDataRepresentation<>(
        processInstanceService.getHistoricProcessInstanceDecisionTasks(processInstanceId));
  }

  @RequestMapping(value = "/{processInstanceId}/historic-variables", method = RequestMethod.GET)
  @Operation(summary = "Get historic variables for a process instance")
  @ApiResponse(responseCode = "404", description = "If the process instance does not exist")
  @Timed
  public List<ProcessInstanceVariableRepresentation> getHistoricProcessInstanceVariables(
      @PathVariable("processInstanceId") String processInstanceId) {
    // Returned as a bare JSON array, with no result-list wrapper.
    return processInstanceService.getHistoricProcessInstanceVariables(processInstanceId);
  }

  /**
   * The method-level produces of image/png overrides the class-level application/json, so this
   * mapping matches requests that accept PNG.
   */
  @RequestMapping(
      value = "/{processInstanceId}/diagram",
      method = RequestMethod.GET,
      produces = "image/png")
  @Operation(summary = "Get the process diagram for the process instance")
  @ApiResponse(
      responseCode = "404",
      description = "If the process instance does not exist or is not available for the current user")
  public ResponseEntity<byte[]> getProcessInstanceDiagram(
      @PathVariable String processInstanceId, HttpServletResponse response) {
    try {
      // The service builds the whole ResponseEntity, including status, headers and image bytes,
      // and it is passed through untouched.
      return processInstanceService.getProcessInstanceDiagram(processInstanceId);
    } catch (NotFoundException e) {
      // Only NotFoundException is turned into a bodiless 404. Any other exception from the service
      // still propagates out of this handler.
      return new ResponseEntity<byte[]>(HttpStatus.NOT_FOUND);
    }
  }

  @RequestMapping(value = "/{processInstanceId}/activate", method = RequestMethod.PUT)
  @Operation(summary = "Activate a process instance")
  @ApiResponse(responseCode = "404", description = "If the process instance does not exist")
  public ProcessInstanceRepresentation activateProcessInstance(
      @PathVariable String processInstanceId) {
    // Returns the instance representation the service gives back after activation.
    return processInstanceService.activateProcessInstance(processInstanceId);
  }

  @RequestMapping(value = "/{processInstanceId}/suspend", method = RequestMethod.PUT)
  @Operation(summary = "Suspend a process instance")
  @ApiResponse(responseCode = "404", description = "If the process instance does not exist")
  public ProcessInstanceRepresentation suspendProcessInstance(
      @PathVariable String processInstanceId) {
    // Returns the instance representation the service gives back after suspension.
    return processInstanceService.suspendProcessInstance(processInstanceId);
  }

  @RequestMapping(value = "/{processInstanceId}/identitylinks", method = RequestMethod.GET)
  @Operation(summary = "List the users and groups involved with a process instance")
  @ApiResponse(responseCode = "404", description = "If the process instance does not exist")
  public List<IdentityLinkRepresentation> getIdentityLinks(
      @PathVariable("processInstanceId") String processInstanceId) {
    // Returns every involvement, of any family, as a bare JSON array.
    return processInstanceService.getIdentityLinks(processInstanceId);
  }

  @RequestMapping(value = "/{processInstanceId}/identitylinks", method = RequestMethod.POST)
  @ResponseStatus(HttpStatus.CREATED)
  @Operation(summary = "Add a user or group involvement to a process instance")
  public IdentityLinkRepresentation createIdentityLink(
      @PathVariable("processInstanceId") String processInstanceId,
      @RequestBody IdentityLinkRepresentation identityLinkRepresentation) {
    // The process instance ID comes from the path and the link details come from the JSON body.
    // Both are passed to the service separately.
    return processInstanceService.createIdentityLink(processInstanceId, identityLinkRepresentation);
  }

  /**
   * The four path segments together address one involvement, and they are passed to the service in
   * the same order as they appear in the path.
   */
  @RequestMapping(
      value = "/{processInstanceId}/identitylinks/{family}/{identityId}/{type}",
      method = RequestMethod.GET)
  @ApiResponse(responseCode = "404", description = "If the process instance does not exist")
  @Operation(summary = "Get a user or group involvement with a process instance")
  public IdentityLinkRepresentation getIdentityLinkType(
      @PathVariable("processInstanceId") String processInstanceId,
      @PathVariable("family") String family,
      @PathVariable("identityId") String identityId,
      @PathVariable("type") String type) {
    return processInstanceService.getIdentityLinkType(processInstanceId, family, identityId, type);
  }

  @RequestMapping(
      value = "/{processInstanceId}/identitylinks/{family}/{identityId}/{type}",
      method = RequestMethod.DELETE)
  @ResponseStatus(code = HttpStatus.NO_CONTENT)
  @Operation(summary = "Remove a user or group involvement from a process instance")
  @ApiResponse(responseCode = "404", description = "If the process instance does not exist")
  public void deleteIdentityLink(
      @PathVariable("processInstanceId") String processInstanceId,
      @PathVariable("family") String family,
      @PathVariable("identityId") String identityId,
      @PathVariable("type") String type) {
    // Success answers 204, which comes from @ResponseStatus(NO_CONTENT).
    processInstanceService.deleteIdentityLink(processInstanceId, family, identityId, type);
  }

  /**
   * A request to /identitylinks/X matches here, while /identitylinks/X/Y/Z matches the
   * four-segment mappings above, because the segment counts differ.
   */
  @RequestMapping(value = "/{processInstanceId}/identitylinks/{family}", method = RequestMethod.GET)
  @Operation(summary = "List either the users or groups involved with a process instance")
  @ApiResponse(responseCode = "404", description = "If the process instance does not exist")
  public List<IdentityLinkRepresentation> getIdentityLinksForFamily(
      @PathVariable("processInstanceId") String processInstanceId,
      @PathVariable("family") String family) {
    return processInstanceService.getIdentityLinksForFamily(processInstanceId, family);
  }
}
