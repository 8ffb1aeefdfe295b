/*
 * Queries deployed decision tables at GET /enterprise/decisions/decision-tables with optional
 * filters, sorting and paging. Every query parameter goes to DecisionTableService, and its result
 * list is returned.
 */
package com.welvaren.api;

import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.runtime.RuntimeDecisionTableRepresentation;
import com.welvaren.service.runtime.DecisionTableService;
import com.codahale.metrics.annotation.Timed;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Shares its base path with ApiDecisionTableResource. Only the empty path is mapped here, so the
 * id routes stay with that class.
 */
@RestController
@RequestMapping(value = "/enterprise/decisions/decision-tables", produces = {MediaType.APPLICATION_JSON_VALUE})
@Tag(name = "decision-tables", description = "Retrieve decision tables")
public class ApiDecisionTablesResource {

    @Autowired
    protected DecisionTableService decisionTableService;

    // All eight parameters are optional and are named only by their Java parameter names, which
    // Spring can resolve only when those names are kept at compile time. An absent parameter
    // reaches the service as null, including the boxed start and size. For example,
    // ?nameLike=abc&start=0&size=10 passes nameLike "abc", start 0 and size 10, with null for the
    // other five.
    @RequestMapping(value = "", method = RequestMethod.GET)
    @Timed
    @Operation(summary = "Query decision tables")
    public ResultListDataRepresentation<RuntimeDecisionTableRepresentation> getDecisionTables(
                @RequestParam(required = false) String nameLike,
                @RequestParam(required = false) String keyLike,
                @RequestParam(required = false) String tenantIdLike,
                @RequestParam(required = false) Long deploymentId,
                @RequestParam(required = false) String sort,
                @RequestParam(required = false) String order,
                @RequestParam(required = false) Integer start,
                @RequestParam(required = false) Integer size) {
        // Arguments go in the order of the service signature: the three like-filters, then
        // deployment id, sort, order, and last the paging pair.
        return decisionTableService.findDmnDecisionTable(nameLike, keyLike, tenantIdLike, deploymentId, sort, order, start, size);
    }

}
