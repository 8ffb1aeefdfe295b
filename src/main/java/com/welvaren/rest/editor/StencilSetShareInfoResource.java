/*
 * Reads and updates who a stencil set is shared with. The GET returns the service's list of share
 * entries for the id, and the PUT passes a ShareInfoUpdateRepresentation body to the service.
 */
package com.welvaren.rest.editor;

import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.editor.ShareInfoUpdateRepresentation;
import com.welvaren.model.editor.StencilSetShareInfoRepresentation;
import com.welvaren.security.annotations.AllowAdminsAndKickstartUsers;
import com.welvaren.service.editor.AlfrescoStencilSetService;
import com.codahale.metrics.annotation.Timed;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@AllowAdminsAndKickstartUsers
public class StencilSetShareInfoResource {

    @Autowired
    private AlfrescoStencilSetService stencilSetService;

    /**
     * stencilSetId must parse as a Long, or Spring rejects the request before the service runs.
     */
    @RequestMapping(value = "/rest/stencil-sets/{stencilSetId}/share-info", method = RequestMethod.GET, produces = "application/json")
    @Timed
    public ResultListDataRepresentation<StencilSetShareInfoRepresentation> getStencilSetShareInfo(
    		@PathVariable
    		Long stencilSetId) {

        return stencilSetService.getStencilSetShareInfo(stencilSetId);
    }
    
    /**
     * The id bound here is the stencil set id from the path, and it is handed unchanged to
     * updateShareInfoForProcess. A successful call answers 200 with an empty body.
     */
    @RequestMapping(value = "/rest/stencil-sets/{stencilSetId}/share-info", method = RequestMethod.PUT, produces = "application/json")
    @ResponseStatus(HttpStatus.OK)
    public void updateShareInfoForProcess(
    		@PathVariable 
    		Long stencilSetId,
    		@RequestBody 
    		ShareInfoUpdateRepresentation update) {

        stencilSetService.updateShareInfoForProcess(stencilSetId, update);
    }
}
