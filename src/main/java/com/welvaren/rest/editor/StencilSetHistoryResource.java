/*
 * Serves the version history of a stencil set: listing its past versions, reading one version's
 * definition, exporting one version, and running an action against a version. Each handler only
 * binds the path ids and request data and hands them to AlfrescoStencilSetService. Everything
 * beyond parameter binding happens in the service, such as finding the history entry for the given
 * stencil set.
 */
package com.welvaren.rest.editor;

import com.welvaren.model.common.BaseRestActionRepresentation;
import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.editor.StencilSetRepresentation;
import com.welvaren.model.editor.stencil.StencilInfoDefinition;
import com.welvaren.security.annotations.AllowAdminsAndKickstartUsers;
import com.welvaren.service.editor.AlfrescoStencilSetService;
import com.codahale.metrics.annotation.Timed;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@AllowAdminsAndKickstartUsers
public class StencilSetHistoryResource {

    @Autowired
    protected AlfrescoStencilSetService stencilSetService;

    @RequestMapping(value = "/rest/stencil-sets/{stencilSetId}/history", method = RequestMethod.GET, produces = "application/json")
    @Timed
    public ResultListDataRepresentation<StencilSetRepresentation> getStencilSetHistoryCollection(
    		@PathVariable 
    		Long stencilSetId, 
    		@RequestParam(value="includeLatestVersion", required=false) 
    		Boolean includeLatestVersion) {
        // includeLatestVersion is optional and arrives as null when omitted, and that null is
        // passed through rather than defaulted here.
        return stencilSetService.getStencilSetHistoryCollection(stencilSetId, includeLatestVersion);
    }

    @RequestMapping(value = "/rest/stencil-sets/{stencilSetId}/history/{stencilHistoryId}", method = RequestMethod.GET, produces = "application/json")
    @Timed
    public StencilInfoDefinition getStencilSetHistory(
    		@PathVariable
    		Long stencilSetId, 
    		@PathVariable
    		Long stencilHistoryId) {

        return stencilSetService.getStencilSetHistoryInfo(stencilSetId, stencilHistoryId);
    }

    /**
     * The handler returns void and takes the HttpServletResponse, so Spring renders no body and
     * the service must write the exported content and headers itself. No produces value is
     * declared, so this mapping is not limited to JSON responses.
     */
    @Timed
    @RequestMapping(value = "/rest/stencil-sets/{stencilSetId}/history/{stencilHistoryId}/export", method = RequestMethod.GET)
    public void getStencilSetZip(HttpServletResponse response, 
    							 @PathVariable 
    							 Long stencilSetId, 
    							 @PathVariable 
    							 Long stencilHistoryId) throws IOException {

    	stencilSetService.getStencilSetHistoryZip(response, stencilSetId, stencilHistoryId);
    }
    
    @RequestMapping(value = "/rest/stencil-sets/{stencilSetId}/history/{stencilSetHistoryId}", method = RequestMethod.POST, produces = "application/json")
    @ResponseStatus(HttpStatus.OK)
    @Timed
    public void executeStencilSetHistoryAction(
    		@PathVariable 
    		Long stencilSetId, 
    		@PathVariable 
    		Long stencilSetHistoryId, 
    		@RequestBody(required = true) 
    		BaseRestActionRepresentation action) {

        stencilSetService.executeStencilSetHistoryAction(stencilSetId, stencilSetHistoryId, action);
    }

}
