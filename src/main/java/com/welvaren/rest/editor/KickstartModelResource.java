/*
 * Maps the kickstart model editor calls under /rest/kickstart-models onto the step model service.
 * These cover reading a model, reading one of its history versions, saving an update, and listing
 * the forms tied to a model. Every handler is a single delegation that passes path, query and body
 * values through unchanged, and the class-level access annotation covers them all.
 */
package com.welvaren.rest.editor;

import com.welvaren.model.editor.form.FormDefinitionRepresentation;
import com.welvaren.model.editor.kickstart.KickstartModelRepresentation;
import com.welvaren.model.editor.kickstart.KickstartModelSaveRepresentation;
import com.welvaren.security.annotations.AllowAdminsAndKickstartUsers;
import com.welvaren.service.editor.AlfrescoStepModelService;
import com.codahale.metrics.annotation.Timed;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@AllowAdminsAndKickstartUsers
public class KickstartModelResource {

    @Autowired
    protected AlfrescoStepModelService stepModelService;

    @RequestMapping(value = "/rest/kickstart-models/{modelId}", method = RequestMethod.GET, produces = "application/json")
    @Timed
    public KickstartModelRepresentation getKickstartModel(@PathVariable(value = "modelId") Long modelId) {
        return stepModelService.getStepModel(modelId);
    }

    @RequestMapping(value = "/rest/kickstart-models/{modelId}/history/{modelHistoryId}", method = RequestMethod.GET, produces = "application/json")
    @Timed
    public KickstartModelRepresentation getKickstartModelHistory(@PathVariable Long modelId, @PathVariable Long modelHistoryId) {
        // Both the model id and the history id from the path are passed to the service.
        return stepModelService.getStepModelHistory(modelId, modelHistoryId);
    }

    @RequestMapping(value = "/rest/kickstart-models/{modelId}", method = RequestMethod.PUT, produces = "application/json")
    @Timed
    public KickstartModelRepresentation updateKickstartModel(@PathVariable(value = "modelId") Long modelId, @RequestBody KickstartModelSaveRepresentation updatedModel) {
        // The PUT body holds the edited model, and the representation the service returns is sent
        // back as the response.
        return stepModelService.updateStepModel(modelId, updatedModel);
    }

    @RequestMapping(value = "/rest/kickstart-models/{modelId}/forms", method = RequestMethod.GET, produces = "application/json")
    @Timed
    public List<FormDefinitionRepresentation> getKickstartModelForms(@PathVariable(value = "modelId") Long modelId, @RequestParam(required = false) Long excludeFormId) {
        // excludeFormId is optional: when the query string omits it the service receives null, and
        // ?excludeFormId=12 passes 12.
        return stepModelService.getStepModelForms(modelId, excludeFormId);
    }
    
}
