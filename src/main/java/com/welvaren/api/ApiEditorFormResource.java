/*
 * Exposes form-model editor operations under /enterprise/editor/form-models as JSON endpoints.
 * Each handler passes its path, query and body values unchanged to the injected
 * AlfrescoFormService and returns that result as the response body. No state is kept between
 * requests beyond the injected service. The class-level AllowAdminsAndKickstartUsers annotation
 * covers every handler here, and each handler is also timed for metrics.
 */
package com.welvaren.api;

import com.welvaren.model.editor.FormSaveRepresentation;
import com.welvaren.model.editor.form.FormRepresentation;
import com.welvaren.model.editor.validation.ValidationErrorRepresentation;
import com.welvaren.security.annotations.AllowAdminsAndKickstartUsers;
import com.welvaren.service.editor.AlfrescoFormService;
import com.codahale.metrics.annotation.Timed;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/enterprise/editor/form-models", produces = "application/json")
@Tag(name = "form-models", description = "Form models")
@AllowAdminsAndKickstartUsers
public class ApiEditorFormResource {

    @Autowired
    protected AlfrescoFormService formService;

    /**
     * The formId query parameter may repeat, so ?formId=3&formId=7 binds as the array {"3", "7"}.
     * The ids stay strings and reach the service in request order.
     */
    @RequestMapping(value = "/values", method = RequestMethod.GET)
    @Operation(summary = "Get forms")
    @Timed
    public List<FormRepresentation> getForms(@RequestParam(value = "formId") String[] formIds) {
        return formService.getForms(formIds);
    }

    /**
     * Both path segments must convert to Long, so Spring rejects a non-numeric id before the
     * service is reached.
     */
    @RequestMapping(value = "/{formId}/history/{formHistoryId}", method = RequestMethod.GET)
    @Operation(summary = "Get form history")
    @Timed
    public FormRepresentation getFormHistory(@PathVariable Long formId, @PathVariable Long formHistoryId) {
        return formService.getFormHistory(formId, formHistoryId);
    }

    @RequestMapping(value = "/{formId}", method = RequestMethod.PUT, consumes = "application/json")
    @Operation(summary = "Update form model content")
    @Timed
    public FormRepresentation saveForm(@PathVariable
                                       @Parameter(name = "ID of the form to update", required = true)
                                               Long formId, @RequestBody FormSaveRepresentation saveRepresentation) {
        return formService.saveForm(formId, saveRepresentation);
    }

    /**
     * This handler sits on its own /validate sub-path, so its PUT does not clash with the save
     * handler's PUT on /{formId}. The service returns the validation errors as a list.
     */
    @RequestMapping(value = "/{formId}/validate", method = RequestMethod.PUT, consumes = "application/json")
    @Operation(summary = "Validate form model content", description = "The model content to be validated must be specified in the POST body")
    @Timed
    public List<ValidationErrorRepresentation> validateModel(@PathVariable Long formId, @RequestBody FormSaveRepresentation saveRepresentation) {
        return formService.validateModel(formId, saveRepresentation);
    }

}
