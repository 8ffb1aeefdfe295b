/*
 * Manages email templates over REST in two groups with different id types. System templates use a
 * string id under /rest/email-templates/system and can be listed, read, saved and reset. Custom
 * templates use a numeric id under /rest/email-templates/custom and can be listed with paging,
 * read, created, saved and deleted. Every handler forwards its path, query and body values to
 * EmailTemplateService unchanged and returns the service's result.
 */
package com.welvaren.rest.runtime;

import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.runtime.EmailTemplateRepresentation;
import com.welvaren.service.runtime.EmailTemplateService;
import com.codahale.metrics.annotation.Timed;
import com.fasterxml.jackson.databind.ObjectMapper;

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
public class EmailTemplateResource {

	@Autowired
	protected EmailTemplateService emailTemplateService;
  
	@Autowired
	protected ObjectMapper objectMapper;
	
	/*
	 * SYSTEM EMAIL TEMPLATES
	 */
	
	@RequestMapping(value = "/rest/email-templates/system", method = RequestMethod.GET)
	@Timed
	public ResultListDataRepresentation<EmailTemplateRepresentation> getSystemEmailTemplates(@RequestParam(value = "tenantId", required = false) Long tenantId) {
    	// tenantId is optional here and in the other system-template read and reset; when it is
    	// left out, the service receives null.
    	return emailTemplateService.getSystemEmailTemplates(tenantId);
	}

	@RequestMapping(value = "/rest/email-templates/system/{systemTemplateId}", method = RequestMethod.GET)
	@Timed
	public EmailTemplateRepresentation getSystemEmailTemplate(@RequestParam(value = "tenantId", required = false) Long tenantId, 
			@PathVariable String systemTemplateId) {
		  
		return emailTemplateService.getSystemEmailTemplate(tenantId, systemTemplateId);
	}

	@RequestMapping(value = "/rest/email-templates/system/{systemTemplateId}", method = RequestMethod.PUT)
	@Timed
	public EmailTemplateRepresentation saveSystemEmailTemplate(@RequestBody EmailTemplateRepresentation emailTemplateRepresentation,
			@PathVariable String systemTemplateId) {  
	    // No tenant query parameter is bound here; only the request body and the path id reach the
	    // service.
	    return emailTemplateService.saveSystemEmailTemplate(emailTemplateRepresentation, systemTemplateId);
	}

	@RequestMapping(value = "/rest/email-templates/system/{systemTemplateId}", method = RequestMethod.DELETE)
	@Timed
	public EmailTemplateRepresentation resetSystemEmailTemplate(@RequestParam(value = "tenantId", required = false) Long tenantId, 
			@PathVariable String systemTemplateId) {  
		// DELETE on a system template resets it through the service and returns the resulting
		// representation, whereas the custom-template DELETE returns an empty 200.
		return emailTemplateService.resetSystemEmailTemplate(tenantId, systemTemplateId);
	}
	
	/*
	 * CUSTOM EMAIL TEMPLATES
	 */
	
	@RequestMapping(value = "/rest/email-templates/custom", method = RequestMethod.GET)
	@Timed
	public ResultListDataRepresentation<EmailTemplateRepresentation> getCustomEmailTemplates(@RequestParam(value = "tenantId", required = false) Long tenantId, 
	    @RequestParam(value = "nameFilter", required = false) String nameFilter, @RequestParam Integer start, @RequestParam Integer size, @RequestParam("sort") String sort) {
	    // start, size and the sort key are required query parameters, so leaving any out fails
	    // with 400. tenantId and nameFilter are optional and arrive as null.
	    return emailTemplateService.getCustomEmailTemplates(tenantId, nameFilter, start, size, sort);
	}
	  
	@RequestMapping(value = "/rest/email-templates/custom/{templateId}", method = RequestMethod.GET)
	@Timed
	public EmailTemplateRepresentation getCustomEmailTemplate(@RequestParam(value = "tenantId", required = false) Long tenantId, 
	    @PathVariable Long templateId) {
		
	    return emailTemplateService.getCustomEmailTemplate(tenantId, templateId);
	}
	
	@RequestMapping(value = "/rest/email-templates/custom", method = RequestMethod.POST)
	@Timed
	public EmailTemplateRepresentation createCustomEmailTemplate(@RequestBody EmailTemplateRepresentation emailTemplateRepresentation) {
	    // Creation posts to the collection path with the template in the body; changing an
	    // existing template uses PUT on its id.
	    return emailTemplateService.createCustomEmailTemplate(emailTemplateRepresentation);
	}
	
	@RequestMapping(value = "/rest/email-templates/custom/{templateId}", method = RequestMethod.PUT)
	@Timed
	public EmailTemplateRepresentation saveCustomEmailTemplate(@RequestBody EmailTemplateRepresentation emailTemplateRepresentation,
	    @PathVariable Long templateId) {  
		return emailTemplateService.saveCustomEmailTemplate(emailTemplateRepresentation, templateId);
	}
	
	@RequestMapping(value = "/rest/email-templates/custom/{templateId}", method = RequestMethod.DELETE)
	@ResponseStatus(value = HttpStatus.OK)
	@Timed
	public void deleteCustomEmailTemplate(@PathVariable Long templateId) {
		// Void with a fixed 200 status, so the client gets no body back.
		emailTemplateService.deleteCustomEmailTemplate(templateId);
	}
}
