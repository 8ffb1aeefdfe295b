/*
 * Lists decision table models for the editor in two ways. One returns a summary list, optionally
 * narrowed by a related model id and a text filter. The other returns full definitions for an
 * explicit set of ids. Both GET handlers share the base path of ApiEditorDecisionTableResource and
 * use the constructor-injected AlfrescoDecisionTableService, whose getDecisionTables is overloaded
 * by argument type.
 */
package com.welvaren.api;

import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.editor.decisiontable.DecisionTableRepresentation;
import com.welvaren.security.annotations.AllowAdminsAndKickstartUsers;
import com.welvaren.service.editor.AlfrescoDecisionTableService;
import com.codahale.metrics.annotation.Timed;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * REST controller for managing decision table models.
 */

@RestController
@RequestMapping(value = "/enterprise/editor/decision-table-models", produces = { MediaType.APPLICATION_JSON_VALUE })
@Tag(name = "decision-table-models", description = "Decision tables models")
@AllowAdminsAndKickstartUsers
public class ApiEditorDecisionTablesResource {

    // Final and set once through the constructor by Spring, so it cannot be null after
    // construction unless the container passes null.
    protected final AlfrescoDecisionTableService decisionTableService;

    public ApiEditorDecisionTablesResource(AlfrescoDecisionTableService decisionTableService) {
        this.decisionTableService = decisionTableService;
    }

    // Maps the bare base path. Both parameters are optional, so either one may reach the service
    // as null, and with neither given the service receives (null, null).
    @Timed
    @GetMapping(produces = "application/json")
    @Operation(summary = "Get a list of decision table models (without decision table definition).")
    public ResultListDataRepresentation<DecisionTableRepresentation> getDecisionTables(
            @Parameter(name = "referenceId", description = "A reference to another model (ie. a process) associated with one or more decision table models.") @RequestParam(required = false) Long referenceId,
            @Parameter(name = "filter", description = "Filter (search for a specified pattern) the decision tables associated with another model (i.e. a process) by name or description.") @RequestParam(required = false) String filter) {
        return decisionTableService.getDecisionTables(referenceId, filter);
    }

    // /values is a literal segment, and Spring prefers it over the /{decisionTableId} pattern in
    // ApiEditorDecisionTableResource. Without that preference, the other route would try to
    // convert "values" to Long and fail.
    @Timed
    @GetMapping(value = "/values", produces = "application/json")
    @Operation(summary = "Get a specific list of decision table models (with decision table definition) by their ids.")
    public List<DecisionTableRepresentation> getDecisionTables(@Parameter(name = "decisionTableId", description = "The id of the decision table. This id can be specified multiple times in the request for each decision table model id wanted to be returned.", example = "decisionTableId=1&decisionTableId=2&decisionTableId=3", required = true) @RequestParam("decisionTableId") String[] decisionTableIds) {
        // Repeated decisionTableId parameters are collected into the array in request order; for
        // example, ?decisionTableId=1&decisionTableId=2 gives ["1", "2"]. The ids stay Strings and
        // go to the String[] overload. The parameter is required, so a request without it gets a
        // 400.
        return decisionTableService.getDecisionTables(decisionTableIds);
    }
}
