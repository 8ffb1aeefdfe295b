/*
 * Fetches a single decision table audit trail by numeric id at GET
 * /enterprise/decisions/audits/{auditTrailId} and returns the service's representation as JSON.
 */
package com.welvaren.api;

import com.welvaren.model.runtime.DecisionAuditRepresentation;
import com.welvaren.service.runtime.DecisionAuditService;
import com.codahale.metrics.annotation.Timed;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * Shares its base path with ApiDecisionAuditsResource. This class maps the id sub-path and that
 * one maps the bare path, so neither may take over the other's method and path.
 */
@RestController
@RequestMapping(value = "/enterprise/decisions/audits", produces = {MediaType.APPLICATION_JSON_VALUE})
@Tag(name = "decision-audits", description = "Retrieve decision table audits")
public class ApiDecisionAuditResource {

    @Autowired
    protected DecisionAuditService decisionAuditService;

    @RequestMapping(value = "/{auditTrailId}", method = RequestMethod.GET)
    @Operation(summary = "Get an audit trail")
    @Timed
    public DecisionAuditRepresentation getAuditTrail(@PathVariable("auditTrailId") Long auditTrailId) {
        // auditTrailId binds as Long, so a non-numeric segment fails conversion before the service
        // is called.
        return decisionAuditService.getDecisionAuditTrail(auditTrailId);
    }

}
