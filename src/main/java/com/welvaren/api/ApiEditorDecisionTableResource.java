/*
 * Handles the editor-side lifecycle of a decision table model: reading it by id, exporting it,
 * importing it from an uploaded file, reading and exporting a stored history version, validating a
 * proposed save, and saving. Every handler delegates to AlfrescoDecisionTableService, which comes
 * through the constructor together with the shared ObjectMapper. Only the plain-text import uses
 * the mapper: it reuses the same service import and then serialises the result itself. The export
 * handlers return void and leave writing the response to the service.
 */
package com.welvaren.api;

import com.welvaren.model.editor.DecisionTableSaveRepresentation;
import com.welvaren.model.editor.ModelRepresentation;
import com.welvaren.model.editor.decisiontable.DecisionTableRepresentation;
import com.welvaren.model.editor.validation.ValidationErrorRepresentation;
import com.welvaren.rest.editor.DecisionTableResource;
import com.welvaren.security.annotations.AllowAdminsAndKickstartUsers;
import com.welvaren.service.editor.AlfrescoDecisionTableService;
import com.welvaren.service.exception.InternalServerErrorException;
import com.codahale.metrics.annotation.Timed;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * REST controller for managing decision table models.
 */

@RestController
@RequestMapping(value = "/enterprise/editor/decision-table-models", produces = { MediaType.APPLICATION_JSON_VALUE })
@Tag(name = "decision-table-models", description = "Decision tables models")
@AllowAdminsAndKickstartUsers
public class ApiEditorDecisionTableResource {

    // Logs under the DecisionTableResource category rather than this class's name. Look under that
    // name to find the import error logged below.
    private static final Logger logger = LoggerFactory.getLogger(DecisionTableResource.class);

    private final AlfrescoDecisionTableService alfrescoDecisionTableService;
    private final ObjectMapper objectMapper;

    // Constructor injection: Spring supplies both beans, and the final fields keep them fixed for
    // the life of the controller.
    public ApiEditorDecisionTableResource(AlfrescoDecisionTableService alfrescoDecisionTableService,
                                          ObjectMapper objectMapper) {
        this.alfrescoDecisionTableService = alfrescoDecisionTableService;
        this.objectMapper = objectMapper;
    }

    // GET on the bare id returns the current model. A non-numeric id fails Long conversion before
    // the service is called.
    @Timed
    @GetMapping(value = "/{decisionTableId}", produces = "application/json")
    @Operation(summary = "Get a decision table model by id.")
    public DecisionTableRepresentation getDecisionTable(
            @Parameter(name = "decisionTableId", description = "Decision table id.") @PathVariable Long decisionTableId) {
        return alfrescoDecisionTableService.getDecisionTable(decisionTableId);
    }

    // Export writes directly to the servlet response. The method returns void, so Spring treats
    // the response as already handled and adds no body of its own.
    @Timed
    @GetMapping(value = "/{decisionTableId}/export")
    @Operation(summary = "Export decision table model.")
    public void exportDecisionTable(HttpServletResponse response,
                                    @Parameter(name = "decisionTableId", description = "Decision table id.") @PathVariable Long decisionTableId) {
        alfrescoDecisionTableService.exportDecisionTable(response, decisionTableId);
    }

    // The upload arrives as the multipart part named file and is required. The raw request is
    // passed to the service along with it.
    @PostMapping(value = "/import-decision-table", produces = "application/json")
    @Timed
    @Operation(summary = "Import decision table model.")
    public ModelRepresentation importDecisionTable(HttpServletRequest request,
                                                   @Parameter(name = "file", description = "Decision table definition file.") @RequestParam(value = "file") MultipartFile file) {
        return alfrescoDecisionTableService.importDecisionTable(request, file);
    }

    // Runs the same import as the endpoint above, but serialises the result to a String here, so
    // the client gets the model as text instead of a typed body.
    @PostMapping(value = "/import-decision-table-text", produces = "application/json")
    @Timed
    @Operation(summary = "Import decision table. This method return the decision table representation response as plain text.")
    public String importDecisionTableText(HttpServletRequest request,
                                          @Parameter(name = "file", description = "Decision table definition file.") @RequestParam(value = "file") MultipartFile file) {
        // The import finishes before serialisation starts, so if writing the JSON fails, the
        // import has still already taken effect.
        ModelRepresentation decisionTableRepresentation = alfrescoDecisionTableService.importDecisionTable(request, file);
        try {
            return objectMapper.writeValueAsString(decisionTableRepresentation);
        } catch (Exception e) {
            // Any serialisation failure is logged with its cause and rethrown as
            // InternalServerErrorException, so the caller sees a server error rather than the
            // Jackson exception.
            logger.error("Error writing imported decision table json", e);
            throw new InternalServerErrorException("Error writing imported decision table representation json");
        }

    }

    // historyModelId names one stored version of a model; it is a different id from
    // decisionTableId.
    @Timed
    @GetMapping(value = "/history/{historyModelId}", produces = "application/json")
    @Operation(summary = "Get specific version of a decision table model by id.")
    public DecisionTableRepresentation getHistoricDecisionTable(
            @Parameter(name = "historyModelId", description = "Id of another version of same decision table model.") @PathVariable Long historyModelId) {
        return alfrescoDecisionTableService.getHistoricDecisionTable(historyModelId);
    }

    // Uses @RequestMapping with method GET where the sibling handlers use @GetMapping; the mapping
    // behaves the same. Like the other export, it writes straight to the response.
    @Timed
    @RequestMapping(value = "/history/{historyModelId}/export", method = RequestMethod.GET)
    @Operation(summary = "Export specific version for decision table model.")
    public void exportHistoricDecisionTable(HttpServletResponse response,
                                            @Parameter(name = "historyModelId", description = "Id of another version of same decision table model.") @PathVariable Long historyModelId) {
        alfrescoDecisionTableService.exportHistoricDecisionTable(response, historyModelId);
    }

    // PUT on /validate checks the proposed definition against the model with this id and returns
    // the validation errors. The result is a list, so several errors can come back from one call.
    @Timed
    @PutMapping(value = "/{decisionTableId}/validate", produces = "application/json")
    @Operation(summary = "Validate decision table model.")
    public List<ValidationErrorRepresentation> validateModel(
            @Parameter(name = "decisionTableId", description = "Decision table id.") @PathVariable Long decisionTableId,
            @Parameter(name = "file", description = "Decision table definition.") @RequestBody DecisionTableSaveRepresentation saveRepresentation) {
        return alfrescoDecisionTableService.validateModel(decisionTableId, saveRepresentation);
    }

    // PUT on the bare id path saves the definition and returns the updated model. Validation has
    // its own endpoint, and this handler does not call it.
    @Timed
    @PutMapping(value = "/{decisionTableId}", produces = "application/json")
    @Operation(summary = "Update decision table model.")
    public DecisionTableRepresentation saveDecisionTable(
            @Parameter(name = "decisionTableId", description = "Decision table id.") @PathVariable Long decisionTableId,
            @Parameter(name = "file", description = "Decision table definition.") @RequestBody DecisionTableSaveRepresentation saveRepresentation) {
        return alfrescoDecisionTableService.saveDecisionTable(decisionTableId, saveRepresentation);
    }
}
