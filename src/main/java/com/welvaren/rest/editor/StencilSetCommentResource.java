/*
 * Exposes the comments on a stencil set over REST. A GET lists them and a POST adds one, and each
 * handler passes the path id and request data unchanged to the shared AlfrescoStencilSetService.
 */
package com.welvaren.rest.editor;

import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.editor.StencilSetCommentRepresentation;
import com.welvaren.security.annotations.AllowAdminsAndKickstartUsers;
import com.welvaren.service.editor.AlfrescoStencilSetService;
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
public class StencilSetCommentResource {

    @Autowired
    private AlfrescoStencilSetService stencilSetService;

    /**
     * Both handlers map the same URL and Spring tells them apart only by HTTP method. A
     * non-numeric stencilSetId fails conversion to Long before the service is reached.
     */
    @RequestMapping(value = "/rest/stencil-sets/{stencilSetId}/comments", method = RequestMethod.GET, produces = "application/json")
    @Timed
    public ResultListDataRepresentation<StencilSetCommentRepresentation> getStencilSetComments(
    		@PathVariable 
    		Long stencilSetId, 
    		@RequestParam(required = false) 
    		Boolean latestFirst) {

        // latestFirst is optional, so it is null when the query parameter is absent, and the
        // service decides the ordering in that case.
        return stencilSetService.getStencilSetComments(stencilSetId, latestFirst);
    }

    @RequestMapping(value = "/rest/stencil-sets/{stencilSetId}/comments", method = RequestMethod.POST, produces = "application/json")
    @Timed
    public StencilSetCommentRepresentation createComment(
    		@PathVariable
    		Long stencilSetId, @RequestBody 
    		StencilSetCommentRepresentation commentRequest) {
        
    	return stencilSetService.createStencilComment(stencilSetId, commentRequest);
    }
}
