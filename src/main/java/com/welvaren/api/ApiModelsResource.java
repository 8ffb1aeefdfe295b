/*
 * Publishes the model listing, import, create and clone operations of AbstractModelsResource as
 * REST routes under /enterprise. Each override adds only the mapping, timing and API
 * documentation, then passes its arguments unchanged to the superclass method, so the behaviour
 * lives in the parent class. The GET and POST on /models here sit beside the /models/{modelId}
 * routes of the single-model controller without overlapping, since these routes carry no id
 * segment.
 */
package com.welvaren.api;

import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.editor.ModelRepresentation;
import com.welvaren.rest.editor.AbstractModelsResource;
import com.welvaren.security.annotations.AllowAdminsAndKickstartUsers;
import com.codahale.metrics.annotation.Timed;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@Tag(name = "models", description = "Retrieve and manage models")
@RequestMapping(value = "/enterprise", produces = "application/json")
@AllowAdminsAndKickstartUsers
public class ApiModelsResource extends AbstractModelsResource {


    @Override
    @RequestMapping(value = "/models", method = RequestMethod.GET)
    @Timed
    @Operation(summary = "List models (process, form, decision rule or app)")
    public ResultListDataRepresentation<ModelRepresentation> getModels(@RequestParam(required = false) String filter, @RequestParam(required = false) String sort, @RequestParam(required = false) Integer modelType,
            @RequestParam(required = false) Long referenceId, HttpServletRequest request) {
        // Every filter argument is optional, and missing values arrive as null. modelType is an
        // Integer code whose meaning is left to the superclass, and the raw request is forwarded
        // as well for the parent to read.
        return super.getModels(filter, sort, modelType, referenceId, request);
    }

    @Override
    @RequestMapping(value = "/models-for-app-definition", method = RequestMethod.GET)
    @Timed
    @Operation(summary = "List process definition models shared with the current user")
    public ResultListDataRepresentation<ModelRepresentation> getModelsToIncludeInAppDefinition() {
        return super.getModelsToIncludeInAppDefinition();
    }

    @Override
    @RequestMapping(value = "/process-models/import", method = RequestMethod.POST, consumes = "multipart/form-data")
    @Timed
    @Operation(summary = "Import a BPMN 2.0 XML file")
    public ModelRepresentation importProcessModel(HttpServletRequest request, @RequestParam("file") MultipartFile file) {
        // Consumes multipart/form-data only; the BPMN file must be in the part named file, and the
        // servlet request is passed along with it.
        return super.importProcessModel(request,file);
    }

    @Override
    @RequestMapping(value = "/models", method = RequestMethod.POST, consumes = "application/json")
    @Timed
    @Operation(summary = "Create a new model")
    public ModelRepresentation createModel(@RequestBody ModelRepresentation modelRepresentation) {
        return super.createModel(modelRepresentation);
    }

    @Override
    @RequestMapping(value = "/models/{modelId}/clone", method = RequestMethod.POST, consumes = "application/json")
    @Timed
    @Operation(summary = "Duplicate an existing model")
    public ModelRepresentation duplicateModel(@PathVariable Long modelId, @RequestBody ModelRepresentation modelRepresentation) {
        // Cloning takes the source model id from the path and the JSON body as a
        // ModelRepresentation, and hands both unchanged to the superclass.
        return super.duplicateModel(modelId, modelRepresentation);
    }

}
