/*
 * Handles stencil sets as a collection: listing and filtering them, listing the sets available to
 * pick, creating one from a JSON body, and importing one from an uploaded file. Each handler
 * delegates to AlfrescoStencilSetService. The listing handler first extracts a filterText value
 * from the query string, and the text import serializes the service's result with the injected
 * ObjectMapper before returning it.
 */
package com.welvaren.rest.editor;

import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.editor.StencilSetRepresentation;
import com.welvaren.security.annotations.AllowAdminsAndKickstartUsers;
import com.welvaren.service.editor.AlfrescoStencilSetService;
import com.welvaren.service.exception.InternalServerErrorException;
import com.codahale.metrics.annotation.Timed;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.Charset;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@AllowAdminsAndKickstartUsers
public class StencilSetsResource {

    private final static Logger logger = LoggerFactory.getLogger(StencilSetsResource.class);

    @Autowired
    protected AlfrescoStencilSetService stencilSetService;
    
    @Autowired
    protected ObjectMapper objectMapper;

    @RequestMapping(value = "/rest/stencil-sets", method = RequestMethod.GET, produces = "application/json")
    @Timed
    public ResultListDataRepresentation<StencilSetRepresentation> getStencilSets(
    		@RequestParam(required = false) 
    		String filter,
    		@RequestParam(required = false) 
    		String sort, 
    		HttpServletRequest request) {
    	// filterText is read from the raw query string, decoded as UTF-8
    	String filterText = null;
    	// URLEncodedUtils also turns '+' into a space and decodes percent escapes as UTF-8, so
    	// ?filterText=caf%C3%A9 yields café.
    	List<NameValuePair> params = URLEncodedUtils.parse(request.getQueryString(), Charset.forName("UTF-8"));
    	if (params!=null) {
    		for( NameValuePair nameValuePair : params ) {
    			// The name match ignores case and the loop does not stop at the first hit, so for
    			// ?filterText=a&FILTERTEXT=b the last value, b, is used.
    			if("filterText".equalsIgnoreCase(nameValuePair.getName())) {
    				filterText = nameValuePair.getValue();
    			}
    		}
    	}
    	
        return stencilSetService.getStencilSets(filter, sort, filterText);
    }
    
    @RequestMapping(value = "/rest/available-stencil-sets", method = RequestMethod.GET, produces = "application/json")
    @Timed
    public ResultListDataRepresentation<StencilSetRepresentation> getAvailableStencilSets() {

        return stencilSetService.getAvailableStencilSets();
    }
    
    @RequestMapping(value = "/rest/available-form-stencil-sets", method = RequestMethod.GET, produces = "application/json")
    @Timed
    public ResultListDataRepresentation<StencilSetRepresentation> getAvailableFormStencilSets() {

        return stencilSetService.getAvailableFormStencilSets();
    }

    @RequestMapping(value = "/rest/stencil-sets", method = RequestMethod.POST, produces = "application/json")
    @Timed
    public StencilSetRepresentation createStencilSet(
    		@RequestBody 
    		ObjectNode stencilSetNode) {

        return stencilSetService.createStencilSet(stencilSetNode);
    }

    /**
     * This JSON import and the text import below call the same importStencilData with the raw
     * request and the multipart part named file.
     */
    @RequestMapping(value = "/rest/import-stencil", method = RequestMethod.POST, produces = "application/json")
    @Timed
    public StencilSetRepresentation importStencil(HttpServletRequest request, 
												  @RequestParam("file") 
												  MultipartFile file) {

        return stencilSetService.importStencilData(request, file);
    }

    @RequestMapping(value = "/rest/import-stencil/text", method = RequestMethod.POST)
    @Timed
    public String importStencilText(HttpServletRequest request, 
    								@RequestParam("file") 
    								MultipartFile file) {

        // importStencilData runs outside the try block, so its failures reach the client
        // unwrapped, and only serialization errors are converted below.
        StencilSetRepresentation stencilRepresentation = stencilSetService.importStencilData(request, file);
        String stencilRepresentationJson = null;
        try {
            // The result is returned as a pre-serialized JSON String, and with no produces value
            // set Spring writes it through its String handling rather than converting an object.
            stencilRepresentationJson = objectMapper.writeValueAsString(stencilRepresentation);
        } catch (Exception e) {
            // Any serialization failure is logged with its stack trace and rethrown as an
            // InternalServerErrorException whose message ends with the cause's message.
            logger.error("Error while processing stencil representation json", e);
            throw new InternalServerErrorException("Stencil could not be saved " + e.getMessage());
        }
        
        return stencilRepresentationJson;
    }
}
