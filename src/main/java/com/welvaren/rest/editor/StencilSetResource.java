/*
 * Serves a single stencil set by id. It reads the set in several shapes (full definition, basic
 * summary, and JSON views for the editor, step editor and form editor), exports it, saves it,
 * manages its script files and deletes it. Every handler binds the path id and request data and
 * delegates to the injected AlfrescoStencilSetService, so all state and ordering rules live there.
 * Handlers that return void with @ResponseStatus(OK) answer 200 with an empty body on success.
 */
package com.welvaren.rest.editor;

import com.welvaren.model.editor.StencilSetRepresentation;
import com.welvaren.model.editor.stencil.StencilInfoDefinition;
import com.welvaren.security.annotations.AllowAdminsAndKickstartUsers;
import com.welvaren.service.editor.AlfrescoStencilSetService;
import com.codahale.metrics.annotation.Timed;
import com.fasterxml.jackson.databind.JsonNode;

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
import org.springframework.web.multipart.MultipartFile;

@RestController
@AllowAdminsAndKickstartUsers
public class StencilSetResource {

    @Autowired
    protected AlfrescoStencilSetService stencilSetService;

    /**
     * Shares its URL with the PUT and DELETE mappings below, and Spring picks the handler by HTTP
     * method.
     */
    @RequestMapping(value = "/rest/stencil-sets/{stencilSetId}", method = RequestMethod.GET, produces = "application/json")
    @Timed
    public StencilInfoDefinition getStencilSet(
    		@PathVariable 
    		Long stencilSetId) {

        return stencilSetService.getStencilSetInfo(stencilSetId);
    }

    @RequestMapping(value = "/rest/stencil-sets/{stencilSetId}/basic", method = RequestMethod.GET, produces = "application/json")
    @Timed
    public StencilSetRepresentation getBasicStencilSetInfo(
    		@PathVariable 
    		Long stencilSetId) {

        return stencilSetService.getBasicStencilSetInfo(stencilSetId);
    }
    
    /**
     * Writes straight to the HttpServletResponse and returns void, so the service owns the status,
     * headers and bytes of the export. An IOException from writing propagates to Spring.
     */
    @Timed
    @RequestMapping(value = "/rest/stencil-sets/{stencilSetId}/export", method = RequestMethod.GET)
    public void getStencilSetZip(HttpServletResponse response, 
    								@PathVariable 
    								Long stencilSetId) throws IOException {
    	
		stencilSetService.getStencilSetZip(response, stencilSetId);
    }

    /**
     * The three editor views return a raw Jackson JsonNode, which Spring serializes as it is,
     * without a fixed response class.
     */
    @RequestMapping(value = "/rest/stencil-sets/{stencilSetId}/editor", method = RequestMethod.GET, produces = "application/json")
    @Timed
    public JsonNode getStencilSetForEditor(
    		@PathVariable 
    		Long stencilSetId) {

        return stencilSetService.getStencilSetForEditor(stencilSetId);
    }
    
    @RequestMapping(value = "/rest/stencil-sets/{stencilSetId}/stepeditor", method = RequestMethod.GET, produces = "application/json")
    @Timed
    public JsonNode getStencilSetForStepEditor(
    		@PathVariable 
    		Long stencilSetId) {

        return stencilSetService.getStencilSetForStepEditor(stencilSetId);
    }
    
    @RequestMapping(value = "/rest/stencil-sets/{stencilSetId}/formeditor", method = RequestMethod.GET, produces = "application/json")
    @Timed
    public JsonNode getStencilSetForFormEditor(
    		@PathVariable 
    		Long stencilSetId) {

        return stencilSetService.getStencilSetForFormEditor(stencilSetId);
    }
    
    /**
     * Two save paths take the same StencilInfoDefinition body. This one, at the stencil set URL,
     * calls saveStencilSetInfo, while the /editor PUT calls saveStencilSetForEditor, and the
     * service decides how the two differ.
     */
    @RequestMapping(value = "/rest/stencil-sets/{stencilSetId}", method = RequestMethod.PUT, produces = "application/json")
    @ResponseStatus(HttpStatus.OK)
    @Timed
    public void saveStencilSet(
    		@PathVariable 
    		Long stencilSetId, 
    		@RequestBody 
    		StencilInfoDefinition stencilInfo) {

        stencilSetService.saveStencilSetInfo(stencilSetId, stencilInfo);
    }

    @RequestMapping(value = "/rest/stencil-sets/{stencilSetId}/editor", method = RequestMethod.PUT, produces = "application/json")
    @ResponseStatus(HttpStatus.OK)
    @Timed
    public void saveStencilSetForEditor(
    		@PathVariable 
    		Long stencilSetId, 
    		@RequestBody 
    		StencilInfoDefinition stencilInfo) {

        stencilSetService.saveStencilSetForEditor(stencilSetId, stencilInfo);
    }

    /**
     * Expects a multipart request with a name part and a file part. Both are required, so a
     * request missing either is rejected before it reaches the service. The returned String comes
     * from the service and is written as the response body.
     */
    @RequestMapping(value = "/rest/stencil-sets/{stencilSetId}/script-files", method = RequestMethod.POST)
    @Timed
    public String addNewScriptFile(@PathVariable Long stencilSetId,
                                 @RequestParam("name") String name,
								 @RequestParam("file") MultipartFile file) {

        return stencilSetService.addNewScriptFile(stencilSetId, name, file);
    }

    /**
     * Both ids come from the path, so the script file is addressed within its stencil set, and the
     * service decides whether the pair must match.
     */
    @RequestMapping(value = "/rest/stencil-sets/{stencilSetId}/script-files/{scriptFileId}", method = RequestMethod.DELETE)
    @ResponseStatus(HttpStatus.OK)
    @Timed
    public void deleteScriptFile(@PathVariable Long stencilSetId,
                                   @PathVariable Long scriptFileId) {
        stencilSetService.deleteScriptFile(stencilSetId, scriptFileId);
    }
    
    @RequestMapping(value = "/rest/stencil-sets/{stencilSetId}", method = RequestMethod.DELETE)
    @ResponseStatus(HttpStatus.OK)
    @Timed
    public void deleteStencilSet(@PathVariable Long stencilSetId) {

        stencilSetService.deleteStencilSet(stencilSetId);
    }
}
