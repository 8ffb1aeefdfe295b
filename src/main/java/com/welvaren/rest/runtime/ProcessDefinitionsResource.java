/*
 * Exposes read-only HTTP GET endpoints for process definitions, handing every request straight to
 * the injected process-definition service and returning its result for Spring to serialize as the
 * response body. Neither handler filters, validates or transforms anything itself, so all query
 * rules live in the service.
 */
package com.welvaren.rest.runtime;

import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.runtime.ProcessDefinitionRepresentation;
import com.welvaren.service.runtime.AlfrescoProcessDefinitionService;
import com.codahale.metrics.annotation.Timed;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ProcessDefinitionsResource {

    @Autowired
    protected AlfrescoProcessDefinitionService processDefinitionService;

    /**
     * All three filters are optional; any omitted one arrives as null and is forwarded unchanged,
     * so a bare GET passes (null, null, null) to the service.
     */
    @RequestMapping(value = "/rest/process-definitions", method = RequestMethod.GET)
    @Timed
    public ResultListDataRepresentation<ProcessDefinitionRepresentation> getProcessDefinitions(
            @RequestParam(value = "latest", required = false) Boolean latest,
            @RequestParam(value = "appDefinitionId", required = false) Long appDefinitionId,
            @RequestParam(value = "deploymentId", required = false) String deploymentId) {

        return processDefinitionService.getProcessDefinitions(latest, appDefinitionId, deploymentId);
    }

    /**
     * The path uses the singular process-definition, unlike the list endpoint; the optional latest
     * flag is forwarded as null when absent.
     */
    @RequestMapping(value = "/rest/process-definition/{processDefinitionId}", method = RequestMethod.GET)
    @Timed
    public ProcessDefinitionRepresentation getProcessDefinition(@RequestParam(value = "latest", required = false) Boolean latest,
                                                                @PathVariable("processDefinitionId") String processDefinitionId) {
        return processDefinitionService.getProcessDefinition(latest, processDefinitionId);
    }
}
