/*
 * Runs process-instance searches over POST; each route binds a JSON query object from the request
 * body and hands it to the injected query service. Live instances can be searched by criteria or
 * by a filter, and finished ones through the historic route. All three routes return the same list
 * wrapper of ProcessInstanceRepresentation.
 */
package com.welvaren.api;

import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.runtime.HistoricProcessInstanceQueryRepresentation;
import com.welvaren.model.runtime.ProcessInstanceFilterRequestRepresentation;
import com.welvaren.model.runtime.ProcessInstanceRepresentation;
import com.welvaren.model.runtime.dto.ProcessInstanceQueryRepresentation;
import com.welvaren.service.runtime.AlfrescoProcessInstanceQueryService;
import com.codahale.metrics.annotation.Timed;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/enterprise", produces = "application/json")
@Tag(name = "process-instances", description = "Query process instances")
public class ApiProcessInstanceQueryResource {
    
    @Autowired
    protected AlfrescoProcessInstanceQueryService processInstanceQueryService;

    @RequestMapping(value = "/process-instances/query", method = RequestMethod.POST)
    @Timed
    @Operation(summary = "Query process instances")
    public ResultListDataRepresentation<ProcessInstanceRepresentation> getProcessInstances(@RequestBody ProcessInstanceQueryRepresentation processInstancesQuery) {
        // The body is required, so a request without one is rejected before the service is called.
        return processInstanceQueryService.getProcessInstances(processInstancesQuery);
    }

    @RequestMapping(value = "/process-instances/filter", method = RequestMethod.POST)
    @Timed
    @Operation(summary = "List process instances using a filter", description = "The request body provided must define either a valid filterId value or filter object")
    public ResultListDataRepresentation<ProcessInstanceRepresentation> filterProcessInstances(@RequestBody ProcessInstanceFilterRequestRepresentation filterRequest) {
        // Per the operation description, the body must define either a filterId or a filter
        // object; this handler does no such check and leaves it to the service.
        return processInstanceQueryService.filterProcessInstances(filterRequest);
    }
    
    @RequestMapping(value = "/historic-process-instances/query", method = RequestMethod.POST)
    @Timed
    @Operation(summary = "Query historic process instances")
    public ResultListDataRepresentation<ProcessInstanceRepresentation> getHistoricProcessInstances(@RequestBody HistoricProcessInstanceQueryRepresentation queryRequest) {
        // Historic queries bind a different request type but return the same representation type,
        // and they call the service's query-prefixed method rather than a get method.
        return processInstanceQueryService.queryHistoricProcessInstances(queryRequest);
    }
}
