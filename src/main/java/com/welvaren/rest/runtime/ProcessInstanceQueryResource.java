/*
 * Accepts process-instance searches as JSON POST bodies on two endpoints and passes each
 * deserialized body directly to the injected query service, returning the list it builds. The
 * query endpoint takes a general query object while the filter endpoint takes a filter request;
 * the controller adds no logic between binding and delegation.
 */
package com.welvaren.rest.runtime;

import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.runtime.ProcessInstanceFilterRequestRepresentation;
import com.welvaren.model.runtime.ProcessInstanceRepresentation;
import com.welvaren.model.runtime.dto.ProcessInstanceQueryRepresentation;
import com.welvaren.service.runtime.AlfrescoProcessInstanceQueryService;
import com.codahale.metrics.annotation.Timed;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ProcessInstanceQueryResource {

    @Autowired
    protected AlfrescoProcessInstanceQueryService processInstanceQueryService;

    /**
     * The query arrives as the JSON request body and is bound by Jackson before this method runs,
     * so a malformed body fails binding without reaching the service.
     */
    @RequestMapping(value = "/rest/query/process-instances", method = RequestMethod.POST, produces = "application/json")
    @Timed
    public ResultListDataRepresentation<ProcessInstanceRepresentation> getProcessInstances(
            @RequestBody ProcessInstanceQueryRepresentation processInstancesQuery) {

        return processInstanceQueryService.getProcessInstances(processInstancesQuery);
    }

    @RequestMapping(value = "/rest/filter/process-instances", method = RequestMethod.POST, produces = "application/json")
    @Timed
    public ResultListDataRepresentation<ProcessInstanceRepresentation> filterProcessInstances(
            @RequestBody ProcessInstanceFilterRequestRepresentation filterRequest) {

        return processInstanceQueryService.filterProcessInstances(filterRequest);
    }
}
