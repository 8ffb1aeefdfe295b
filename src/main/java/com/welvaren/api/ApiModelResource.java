/*
 * Serves the core model endpoints: metadata read, update and delete, thumbnail download,
 * new-version upload, and the editor's JSON content read, save and validate. Every handler passes
 * its path and query values unchanged to the shared AlfrescoModelService, so business rules and
 * error handling live in that service. The class-level prefix and JSON output apply to every route
 * unless a method overrides produces, as the thumbnail route does.
 */
package com.welvaren.api;

import com.welvaren.model.editor.ModelRepresentation;
import com.welvaren.model.editor.validation.ValidationErrorRepresentation;
import com.welvaren.security.annotations.AllowAdminsAndKickstartUsers;
import com.welvaren.service.editor.AlfrescoModelService;
import com.codahale.metrics.annotation.Timed;
import com.fasterxml.jackson.databind.node.ObjectNode;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.MultiValueMap;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping(value = "/enterprise/models", produces = "application/json")
@Tag(description = "Retrieve and manage models", name = "models")
@AllowAdminsAndKickstartUsers
public class ApiModelResource {

    @Autowired
    protected AlfrescoModelService modelService;

    @RequestMapping(value = "/{modelId}", method = RequestMethod.GET)
    @Timed
    @Operation(summary = "Get a model", description = "Models act as containers for process, form, decision table and app definitions")
    public ModelRepresentation getModel(@PathVariable Long modelId, @RequestParam(required = false) Boolean includePermissions) {
        // includePermissions is an optional Boolean; when it is omitted, the service receives
        // null.
        return modelService.getModel(modelId, includePermissions);
    }

    /**
     * The method-level produces replaces the class default, so this route answers with image/png
     * rather than JSON and only matches requests that accept that type.
     */
    @RequestMapping(value = "/{modelId}/thumbnail", method = RequestMethod.GET, produces = MediaType.IMAGE_PNG_VALUE)
    @Timed
    @Operation(summary = "Get a model's thumbnail image")
    public ResponseEntity<byte[]> getModelThumbnail(@PathVariable Long modelId) {
        byte[] imageBytes = modelService.getModelThumbnail(modelId);

        // The content type is also set explicitly on the response headers so the byte array goes
        // out as PNG; once the service returns without throwing, the status is always 200.
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.IMAGE_PNG);

        return new ResponseEntity<>(imageBytes, headers, HttpStatus.OK);
    }
    
    @RequestMapping(value= "/{modelId}/newversion", method =  RequestMethod.POST)
    @Timed
    @Operation(summary = "Create a new version of a model")
    public ModelRepresentation importNewVersion(@PathVariable Long modelId, @RequestParam("file") MultipartFile file) {
        // The uploaded file comes from the multipart part named file; the parameter is required,
        // so a request without that part is rejected before the service is called.
        return modelService.importNewVersion(modelId, file);
    }

    @RequestMapping(value = "/{modelId}", method = RequestMethod.PUT, consumes = "application/json")
    @Timed
    @Operation(summary = "Update a model", description = "This method allows you to update the metadata of a model. In order to update the content of the model you will need to call the specific endpoint for that model type.")
    public ModelRepresentation updateModel(@PathVariable Long modelId, @RequestBody ModelRepresentation updatedModel) {
        // Only the model's metadata changes here; the whole JSON body is bound to a
        // ModelRepresentation and passed to the service along with the id from the path.
        return modelService.updateModel(modelId, updatedModel);
    }

    @RequestMapping(value = "/{modelId}", method = RequestMethod.DELETE)
    @ResponseStatus(HttpStatus.OK)
    @Timed
    @Operation(summary = "Delete a model")
    public void deleteModel(@PathVariable Long modelId, @RequestParam(required = false) Boolean cascade, @RequestParam(required = false) Boolean deleteRuntimeApp) {
        // Both flags are optional and reach the service as null when omitted; the response is an
        // empty body with status 200.
        modelService.deleteModel(modelId, cascade, deleteRuntimeApp);
    }

    /*

    Editor Endpoints

     */

    @RequestMapping(value = "/{modelId}/editor/json", method = RequestMethod.GET, produces = "application/json")
    @Timed
    @Operation(summary = "Get model content")
    public ObjectNode getModelJSON(@PathVariable Long modelId)
    {
        return modelService.getModelJSON(modelId);
    }

    /**
     * The body binds to a MultiValueMap of form-style key and value lists: a form post, or a JSON
     * object of the same fields.
     */
    @RequestMapping(value = "/{modelId}/editor/json", method = RequestMethod.POST, consumes = { "application/json", "application/x-www-form-urlencoded" })
    @Timed
    @Operation(summary = "Update model content")
    public ModelRepresentation saveModel(@PathVariable Long modelId, @RequestBody MultiValueMap<String, String> values)
    {
        return modelService.saveModel(modelId, values);
    }

    @RequestMapping(value = "/{modelId}/editor/validate", method = RequestMethod.POST, consumes = "application/x-www-form-urlencoded")
    @Timed
    @Operation(summary = "Validate model content")
    public List<ValidationErrorRepresentation> validateModel(@PathVariable Long modelId, @RequestBody(required = false) MultiValueMap<String, String> values)
    {
        // Unlike saveModel, this route consumes only form-encoded bodies, and the body is
        // optional, so values can be null when the request carries none.
        return modelService.validateModel(modelId, values);
    }

}
