/*
 * Starts new process instances and lists the content attached to a process instance's form fields.
 * Starting an instance runs inside its own transaction on the transaction manager named
 * activitiTransactionManager. Both handlers return the service result directly.
 */
package com.welvaren.api;

import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.runtime.CreateProcessInstanceRepresentation;
import com.welvaren.model.runtime.ProcessContentRepresentation;
import com.welvaren.model.runtime.ProcessInstanceRepresentation;
import com.welvaren.service.runtime.AlfrescoProcessInstanceService;
import com.codahale.metrics.annotation.Timed;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/enterprise/process-instances", produces = "application/json")
@Tag(name = "process-instances", description = "Query and manage process instances")
public class ApiProcessInstancesResource {

  /**
   * The injected service that both handlers delegate to.
   */
  @Autowired protected AlfrescoProcessInstanceService processInstanceService;

  /**
   * Because of REQUIRES_NEW, any surrounding transaction is suspended and the service call gets
   * its own transaction. That transaction commits when the method returns normally and, by
   * Spring's default rule, rolls back on an unchecked exception. The annotation only takes effect
   * when the method is called through the Spring proxy.
   */
  @RequestMapping(value = "", method = RequestMethod.POST)
  @Operation(summary = "Start a process instance")
  @Timed
  @Transactional(
      value = "activitiTransactionManager",
      propagation = Propagation.REQUIRES_NEW)
  public ProcessInstanceRepresentation startNewProcessInstance(
      @RequestBody CreateProcessInstanceRepresentation startRequest) {

    // The whole start request body is handed to the service, which builds the returned
    // representation.
    return processInstanceService.startNewProcessInstance(startRequest);
  }

  @RequestMapping(value = "/{processInstanceId}/field-content", method = RequestMethod.GET)
  @Operation(summary = "List content attached to process instance fields")
  @Timed
  public ResultListDataRepresentation<ProcessContentRepresentation> getProcessInstanceContent(
      @PathVariable("processInstanceId") String processInstanceId) {
    // The service already returns a ResultListDataRepresentation, so no wrapping happens here,
    // unlike the decision-tasks endpoint in the single-instance controller.
    return processInstanceService.getProcessInstanceContent(processInstanceId);
  }
}
