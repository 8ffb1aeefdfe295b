/*
 * Lists runtime decision tables through the injected decision-table service, optionally narrowed
 * to one deployment.
 */
package com.welvaren.rest.runtime;

import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.runtime.RuntimeDecisionTableRepresentation;
import com.welvaren.service.runtime.DecisionTableService;
import com.codahale.metrics.annotation.Timed;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class RuntimeDecisionTablesResource {

    @Autowired
    protected DecisionTableService decisionTableService;

    /**
     * The deployment id is optional and numeric; when omitted, null is passed to the service, and
     * a non-numeric value fails binding before the service is reached.
     */
    @RequestMapping(value = "/rest/decision-tables", method = RequestMethod.GET)
    @Timed
    public ResultListDataRepresentation<RuntimeDecisionTableRepresentation> getDecisionTables(
            @RequestParam(value = "deploymentId", required = false) Long deploymentId) {
        return decisionTableService.getDecisionTables(deploymentId);
    }
}
