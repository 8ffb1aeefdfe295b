/*
 * Exposes read-only access to a model's saved versions over HTTP. Each request is handed straight
 * to the injected model service, and its result is returned as JSON. Both routes sit under the
 * same /enterprise/models prefix as the main model endpoints, so a numeric {modelId} segment is
 * followed here by a literal history segment.
 */
package com.welvaren.api;

import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.editor.ModelRepresentation;
import com.welvaren.security.annotations.AllowAdminsAndKickstartUsers;
import com.welvaren.service.editor.AlfrescoModelService;
import com.codahale.metrics.annotation.Timed;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/enterprise/models", produces = "application/json")
@Tag(name = "models-history", description = "Model version history")
@AllowAdminsAndKickstartUsers
public class ApiModelHistoryResource {

    @Autowired
    protected AlfrescoModelService modelService;

    @RequestMapping(value = "/{modelId}/history", method = RequestMethod.GET)
    @Timed
    @Operation(summary = "List a model's historic versions")
    public ResultListDataRepresentation<ModelRepresentation> getModelHistoryCollection(@PathVariable Long modelId, @RequestParam(value = "includeLatestVersion", required = false) Boolean includeLatestVersion) {
        // includeLatestVersion is optional; when the query parameter is absent it arrives as null,
        // not false, and is passed on unchanged for the service to interpret.
        return modelService.getModelHistoryCollection(modelId, includeLatestVersion);
    }

    @RequestMapping(value = "/{modelId}/history/{modelHistoryId}", method = RequestMethod.GET)
    @Timed
    @Operation(summary = "Get a historic version of a model")
    public ModelRepresentation getProcessModelHistory(@PathVariable Long modelId, @PathVariable Long modelHistoryId) {
        // Both ids come from the path and are converted to Long before the call, so Spring rejects
        // a non-numeric segment and it never reaches the service.
        return modelService.getProcessModelHistory(modelId, modelHistoryId);
    }

}
