/*
 * Reads runtime forms by numeric id under /enterprise/forms and returns either the form
 * representation or its editor definition, both fetched from AlfrescoRuntimeFormService.
 */
package com.welvaren.api;

import com.welvaren.model.editor.form.FormDefinitionRepresentation;
import com.welvaren.model.runtime.RuntimeFormRepresentation;
import com.welvaren.service.runtime.AlfrescoRuntimeFormService;
import com.codahale.metrics.annotation.Timed;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/enterprise/forms", produces = "application/json")
@Tag(name = "form-models", description = "Form models")
public class ApiFormResource {
    
    @Autowired
    protected AlfrescoRuntimeFormService formService;
    
    /**
     * This class shares the /enterprise/forms base with ApiFormsResource, which owns the empty
     * path; only the /{formId} paths are handled here.
     */
    @RequestMapping(value = "/{formId}", method = RequestMethod.GET)
    @Operation(summary = "Get a form")
    @Timed
    public RuntimeFormRepresentation getForm(@PathVariable("formId") Long formId) {
        return formService.getForm(formId);
    }

    @RequestMapping(value = "/{formId}/editorJson", method = RequestMethod.GET)
    @Operation(summary = "Get form content")
    @Timed
    public FormDefinitionRepresentation getFormEditorJson(@PathVariable("formId") Long formId) {
        // Unlike getForm, this calls getFormDefinitionRepresentation with true as its second
        // argument and returns the definition model instead of the runtime form.
        return formService.getFormDefinitionRepresentation(formId, true);
    }

}
