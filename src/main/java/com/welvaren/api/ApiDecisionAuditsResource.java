/*
 * Lists decision table audit trails for one decision key within one DMN deployment at GET
 * /enterprise/decisions/audits, delegating the query to DecisionAuditService.
 */
package com.welvaren.api;

import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.runtime.DecisionAuditRepresentation;
import com.welvaren.service.runtime.DecisionAuditService;
import com.codahale.metrics.annotation.Timed;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/enterprise/decisions/audits", produces = {MediaType.APPLICATION_JSON_VALUE})
@Tag(name = "decision-audits", description = "Retrieve decision table audits")
public class ApiDecisionAuditsResource {

    @Autowired
    protected DecisionAuditService decisionAuditService;

    // The empty value maps the bare base path. Both query parameters are required, so Spring
    // rejects a request missing either one with a 400 before the handler runs. For example,
    // ?decisionKey=k&dmnDeploymentId=7 reaches the service as ("k", 7L).
    @RequestMapping(value = "", method = RequestMethod.GET)
    @Timed
    @Operation(summary = "Query decision table audit trails")
    public ResultListDataRepresentation<DecisionAuditRepresentation> getAuditTrails(@RequestParam(value = "decisionKey", required = true) String decisionKey,
            @RequestParam(value = "dmnDeploymentId", required = true) Long dmnDeploymentId) {
        return decisionAuditService.getDecisionAuditTrails(decisionKey, dmnDeploymentId);
    }

}
