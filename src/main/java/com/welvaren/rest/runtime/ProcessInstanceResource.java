/*
 * Serves a single process instance by id: its details, start form, deletion, audit data, historic
 * variables and decision tasks, each delegated to the injected process-instance service. Every
 * handler takes the instance id from the URL path and forwards it; only the audit-log handler
 * reshapes the service result, converting it with AuditInfoTransformer. Two audit endpoints
 * coexist: one lets the service write directly to the servlet response, the other returns a
 * representation for Spring to serialize as JSON.
 */
package com.welvaren.rest.runtime;

import com.welvaren.model.editor.form.FormDefinitionRepresentation;
import com.welvaren.model.runtime.DecisionTaskRepresentation;
import com.welvaren.model.runtime.ProcessInstanceAuditInfoRepresentation;
import com.welvaren.model.runtime.ProcessInstanceRepresentation;
import com.welvaren.model.runtime.ProcessInstanceVariableRepresentation;
import com.welvaren.rest.util.AuditInfoTransformer;
import com.welvaren.service.common.ProcessInstanceAuditInfo;
import com.welvaren.service.runtime.AlfrescoProcessInstanceService;
import com.codahale.metrics.annotation.Timed;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ProcessInstanceResource {

	@Autowired
	protected AlfrescoProcessInstanceService processInstanceService;

	/**
	 * The path variable has no explicit name, so it is matched by the Java parameter name, which
	 * must stay equal to the template variable and be kept in the compiled class.
	 */
	@RequestMapping(value = "/rest/process-instances/{processInstanceId}", method = RequestMethod.GET, produces = "application/json")
	@Timed
	public ProcessInstanceRepresentation getProcessInstance(
			@PathVariable String processInstanceId,
			HttpServletResponse response) {
		return processInstanceService.getProcessInstance(processInstanceId);
	}

	@RequestMapping(value = "/rest/process-instances/{processInstanceId}/start-form", method = RequestMethod.GET, produces = "application/json")
	@Timed
	public FormDefinitionRepresentation getProcessInstanceStartForm(
			@PathVariable String processInstanceId,
			HttpServletResponse response) {
		return processInstanceService.getProcessInstanceStartForm(processInstanceId);
	}

	@RequestMapping(value = "/rest/process-instances/{processInstanceId}", method = RequestMethod.DELETE)
	@ResponseStatus(HttpStatus.OK)
	@Timed
	public void deleteProcessInstance(@PathVariable String processInstanceId) {
	   processInstanceService.deleteProcessInstance(processInstanceId);
	}

    /**
     * A void handler that declares HttpServletResponse is treated by Spring as having written the
     * response itself, so the audit output comes entirely from what the service writes to it.
     */
    @RequestMapping(value = "/rest/process-instances/{processInstanceId}/audit", method = RequestMethod.GET)
    @ResponseStatus(HttpStatus.OK)
    @Timed
    public void getTaskAuditLog(@PathVariable String processInstanceId, HttpServletRequest request, HttpServletResponse response) {
    	processInstanceService.getProcessInstanceAuditLog(processInstanceId, request, response);
    }
    
    /**
     * Shares the Java name of the handler above but maps a different path; here the service's
     * audit data is converted into a representation object before being returned as JSON.
     */
    @RequestMapping(value = "/rest/process-instances/{processInstanceId}/audit-log", method = RequestMethod.GET)
    @ResponseStatus(HttpStatus.OK)
    @Timed
    public ProcessInstanceAuditInfoRepresentation getTaskAuditLog(@PathVariable String processInstanceId) {
    	
    	ProcessInstanceAuditInfo processInstanceAuditInfo = processInstanceService.getProcessInstanceAuditLog(processInstanceId);
    	return AuditInfoTransformer.processInstanceAuditInfoRepresentation(processInstanceAuditInfo);
    }

    @RequestMapping(value = "/rest/process-instances/{processInstanceId}/historic-variables", method = RequestMethod.GET)
    @Timed
    public List<ProcessInstanceVariableRepresentation> getHistoricProcessInstanceVariables(@PathVariable("processInstanceId") String processInstanceId) {

        return processInstanceService.getHistoricProcessInstanceVariables(processInstanceId);
    }
    
    @RequestMapping(value = "/rest/process-instances/{processInstanceId}/decision-tasks", method = RequestMethod.GET)
    @Timed
    public List<DecisionTaskRepresentation> getHistoricProcessInstanceDecisionTasks(@PathVariable("processInstanceId") String processInstanceId) {
    	
    	return processInstanceService.getHistoricProcessInstanceDecisionTasks(processInstanceId);
    }
}
