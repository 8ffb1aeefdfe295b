/*
 * Creates process instances and lists the content attached to one, forwarding each request
 * unchanged to the injected process-instance service. Starting an instance takes a JSON body and
 * returns the service's representation of the new instance; the content listing takes only the
 * instance id from the path.
 */
package com.welvaren.rest.runtime;

import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.runtime.CreateProcessInstanceRepresentation;
import com.welvaren.model.runtime.ProcessContentRepresentation;
import com.welvaren.model.runtime.ProcessInstanceRepresentation;
import com.welvaren.service.runtime.AlfrescoProcessInstanceService;
import com.codahale.metrics.annotation.Timed;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ProcessInstancesResource {

    @Autowired
    protected AlfrescoProcessInstanceService processInstanceService;

    /**
     * The start request is bound from the JSON body; the controller performs no validation, so any
     * checks on it happen in the service.
     */
    @RequestMapping(value = "/rest/process-instances", method = RequestMethod.POST)
    @Timed
    public ProcessInstanceRepresentation startNewProcessInstance(@RequestBody CreateProcessInstanceRepresentation startRequest) {

        return processInstanceService.startNewProcessInstance(startRequest);
    }

    @RequestMapping(value = "/rest/process-instances/{processInstanceId}/field-content", method = RequestMethod.GET)
    @Timed
    public ResultListDataRepresentation<ProcessContentRepresentation> getProcessInstanceContent(@PathVariable("processInstanceId") String processInstanceId) {

        return processInstanceService.getProcessInstanceContent(processInstanceId);
    }
}
