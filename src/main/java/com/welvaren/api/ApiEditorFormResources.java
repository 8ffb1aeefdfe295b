/*
 * Adds read-only form-model endpoints on the same /enterprise/editor/form-models base path that
 * ApiEditorFormResource uses: one fetches a single model by numeric id and one lists all models,
 * both through AlfrescoFormService.
 */
package com.welvaren.api;

import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.editor.form.FormRepresentation;
import com.welvaren.service.editor.AlfrescoFormService;
import com.codahale.metrics.annotation.Timed;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/enterprise/editor/form-models", produces = "application/json")
@Tag(name = "form-models", description = "Form models")
public class ApiEditorFormResources {

    @Autowired
    protected AlfrescoFormService formService;

    /**
     * Spring matches on full path and method, so this /{formId} GET does not collide with /values
     * or /{formId}/history in the sibling class.
     */
    @Operation(summary = "Get a form model")
    @RequestMapping(value = "/{formId}", method = RequestMethod.GET)
    @Timed
    public FormRepresentation getForm(@PathVariable Long formId) {
        return formService.getForm(formId);
    }

    @Operation(summary = "List form models")
    @RequestMapping(value = "", method = RequestMethod.GET)
    @Timed
    public ResultListDataRepresentation<FormRepresentation> getForms() {
        // The listing query is fixed: two null arguments, sorted on lastUpdated in descending
        // order, and a caller cannot change any of them.
        return formService.getForms(null, null, "lastUpdated", "DESC");
    }

}
