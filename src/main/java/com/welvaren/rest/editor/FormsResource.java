/*
 * Serves form models read-only: one form by id at /rest/form-models/{formId}, and a list for the
 * editor at /rest/editor/form-models. Both handlers go straight to the form service.
 */
package com.welvaren.rest.editor;

import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.editor.form.FormRepresentation;
import com.welvaren.service.editor.AlfrescoFormService;
import com.codahale.metrics.annotation.Timed;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class FormsResource {

    @Autowired
    protected AlfrescoFormService formService;

    @Timed
    @RequestMapping(value = "/rest/form-models/{formId}", method = RequestMethod.GET, produces = "application/json")
    public FormRepresentation getForm(@PathVariable Long formId) {
        return formService.getForm(formId);
    }

    @Timed
    @RequestMapping(value = "/rest/editor/form-models", method = RequestMethod.GET, produces = "application/json")
    public ResultListDataRepresentation<FormRepresentation> getForms() {
        // The list call takes no client input; it always passes two nulls followed by the fixed
        // values "lastUpdated" and "DESC".
        return formService.getForms(null, null, "lastUpdated", "DESC");
    }
    
}
