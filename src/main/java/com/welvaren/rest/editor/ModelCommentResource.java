/*
 * Reads and adds comments on a model at /rest/models/{modelId}/comments. GET returns the comment
 * list and POST creates one from the request body, both through the model service.
 */
package com.welvaren.rest.editor;

import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.editor.ModelCommentRepresentation;
import com.welvaren.security.annotations.AllowAdminsAndKickstartUsers;
import com.welvaren.service.editor.AlfrescoModelService;
import com.codahale.metrics.annotation.Timed;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@AllowAdminsAndKickstartUsers
public class ModelCommentResource {

    @Autowired
    private AlfrescoModelService modelService;
    
    @RequestMapping(value = "/rest/models/{modelId}/comments", method = RequestMethod.GET, produces = "application/json")
    @Timed
    public ResultListDataRepresentation<ModelCommentRepresentation> getModelComments(@PathVariable Long modelId, @RequestParam(required = false) Boolean latestFirst) {
        // latestFirst is an optional Boolean, so an absent parameter reaches the service as null
        // rather than false, and the ordering used for null is left to the service.
        return modelService.getModelComments(modelId, latestFirst);
    }
    
    @RequestMapping(value = "/rest/models/{modelId}/comments", method = RequestMethod.POST, produces = "application/json")
    @Timed
    public ModelCommentRepresentation createComment(@PathVariable Long modelId, @RequestBody ModelCommentRepresentation commentRequest) {
        // The model id comes from the path, separately from anything in the comment body.
        return modelService.createComment(modelId, commentRequest);
    }

}
