/*
 * Reads one deployed decision table by numeric id in two forms: its runtime representation, and
 * its editor definition as a raw Jackson JsonNode. Both handlers call the injected
 * DecisionTableService with the same id.
 */
package com.welvaren.api;

import com.welvaren.model.runtime.RuntimeDecisionTableRepresentation;
import com.welvaren.service.runtime.DecisionTableService;
import com.codahale.metrics.annotation.Timed;
import com.fasterxml.jackson.databind.JsonNode;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * Shares this base path with ApiDecisionTablesResource, which maps only the bare path; this class
 * maps the id sub-paths.
 */
@RestController
@RequestMapping(value = "/enterprise/decisions/decision-tables", produces = {MediaType.APPLICATION_JSON_VALUE})
@Tag(name = "decision-tables", description = "Retrieve decision tables")
public class ApiDecisionTableResource {

    @Autowired
    protected DecisionTableService decisionTableService;

    @RequestMapping(value = "/{decisionTableId}", method = RequestMethod.GET)
    @Operation(summary = "Get a decision table")
    @Timed
    public RuntimeDecisionTableRepresentation getDecisionTable(@PathVariable("decisionTableId") Long decisionTableId) {
        // decisionTableId binds as Long, so a non-numeric segment fails conversion before the
        // service call.
        return decisionTableService.getDecisionTable(decisionTableId);
    }

    // Returns a JsonNode rather than a typed model, so Jackson writes the tree as it is. The
    // /editorJson suffix keeps this route apart from the plain id route above.
    @RequestMapping(value = "/{decisionTableId}/editorJson", method = RequestMethod.GET)
    @Operation(summary = "Get definition for a decision table")
    @Timed
    public JsonNode getDecisionTableEditorJson(@PathVariable("decisionTableId") Long decisionTableId) {
        return decisionTableService.getEditorJsonModelForDecisionTable(decisionTableId);
    }

}
