/*
 * Handles document templates over REST. Paged listing, single lookup, file download and deletion
 * sit under /rest/document-templates, and uploads of new templates and new versions sit under
 * /rest/admin/document-templates. Each upload has two forms: one returns the representation as
 * JSON, and a /text form returns the same representation serialized to a string by the injected
 * ObjectMapper. DocumentTemplateService does all the template work; this class binds request
 * values and, for the /text forms, converts the result.
 */
package com.welvaren.rest.runtime;

import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.runtime.DocumentTemplateRepresentation;
import com.welvaren.service.exception.InternalServerErrorException;
import com.welvaren.service.runtime.DocumentTemplateService;
import com.codahale.metrics.annotation.Timed;
import com.fasterxml.jackson.databind.ObjectMapper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
public class DocumentTemplateResource {

  /**
   * Used only by the two /text upload handlers, to log serialization failures.
   */
  private static Logger logger = LoggerFactory.getLogger(DocumentTemplateResource.class);
  
  @Autowired
  protected DocumentTemplateService documentTemplateService;
  
  /**
   * Used by the /text handlers to turn the returned template representation into a string.
   */
  @Autowired
  protected ObjectMapper objectMapper;
  
  /**
   * tenantId and nameFilter may be left out and then reach the service as null. start, size and
   * sort are required, so a request missing any of them fails with 400 before the service is
   * called.
   */
  @RequestMapping(value = "/rest/document-templates", method = RequestMethod.GET)
  @Timed
  public ResultListDataRepresentation<DocumentTemplateRepresentation> getAllDocumentTemplates(@RequestParam(value = "tenantId", required = false) Long tenantId, 
      @RequestParam(value = "nameFilter", required = false) String nameFilter, @RequestParam Integer start, @RequestParam Integer size, @RequestParam("sort") String sort) {
    
    return documentTemplateService.getAllDocumentTemplates(tenantId, nameFilter, start, size, sort);
  }
  

  @Timed
  @ResponseStatus(value = HttpStatus.OK)
  @RequestMapping(value = "/rest/document-templates/{documentTemplateId}/file", method = RequestMethod.GET)
  public void getDocumentTemplateFile(HttpServletResponse response, @PathVariable Long documentTemplateId) {
    // The servlet response is passed to the service to be filled with the template file; the
    // handler returns nothing itself.
    documentTemplateService.getDocumentTemplateFile(response, documentTemplateId);
  }
 
 /**
  * tenantId and modelId are optional and become null when absent, and the multipart part must be
  * named file.
  */
 @RequestMapping(value = "/rest/admin/document-templates",
        method = RequestMethod.POST,
        produces = "application/json")
    @Timed
    public DocumentTemplateRepresentation uploadNewDocumentTemplate(HttpServletRequest request, 
  			@RequestParam(value = "tenantId", required = false) Long tenantId,
  			@RequestParam(value = "modelId", required = false) Long modelId,
  			@RequestParam("file") MultipartFile file) {
 	
    	return documentTemplateService.uploadNewDocumentTemplate(tenantId, modelId, file);
    }
 
 /**
  * Variant of the upload that returns the created template serialized as a JSON string.
  */
 @RequestMapping(value = "/rest/admin/document-templates/text",
       method = RequestMethod.POST)
   @Timed
   public String uploadNewDocumentTemplateIE9(HttpServletRequest request, 
 			@RequestParam(value = "tenantId", required = false) Long tenantId,
 			@RequestParam(value = "modelId", required = false) Long modelId,
 			@RequestParam("file") MultipartFile file) {
	
	// The upload runs before the try, so a failure here propagates unchanged; only the
	// serialization step below is turned into InternalServerErrorException.
	DocumentTemplateRepresentation documentTemplateRepresentation =  documentTemplateService.uploadNewDocumentTemplate(tenantId, modelId, file);
	
	//Convert back to json string
	String jsonString = null;
	try {
		// By this point the service call has already returned, so a failure here sends the client
		// an error after the upload itself has completed.
		jsonString = objectMapper.writeValueAsString(documentTemplateRepresentation);
		return jsonString;
	
	} catch (Exception e) {
		logger.error("Error while processing document template representation json", e);
		throw new InternalServerErrorException("Document template Representation could not be saved");
	}
   }
 
 /**
  * Uploads a new version of an existing template: it takes the template id from the path and an
  * optional modelId, but no tenantId.
  */
 @RequestMapping(value = "/rest/admin/document-templates/{documentTemplateId}",
        method = RequestMethod.POST,
        produces = "application/json")
    @Timed
    public DocumentTemplateRepresentation uploadNewDocumentTemplateVersion(HttpServletRequest request, @PathVariable Long documentTemplateId,
  			@RequestParam(value = "modelId", required = false) Long modelId,
  			@RequestParam("file") MultipartFile file) {
 	
 	return documentTemplateService.uploadNewDocumentTemplateVersion(documentTemplateId, modelId, file);
    }
 
 @RequestMapping(value = "/rest/admin/document-templates/{documentTemplateId}/text",
       method = RequestMethod.POST)
   @Timed
   public String uploadNewDocumentTemplateVersionIE9(HttpServletRequest request, @PathVariable Long documentTemplateId,
 			@RequestParam(value = "modelId", required = false) Long modelId,
 			@RequestParam("file") MultipartFile file) {
	
	// Follows the same flow as the first /text upload: the service call sits outside the try, and
	// only JSON serialization errors are logged and wrapped.
	DocumentTemplateRepresentation documentTemplateRepresentation =  documentTemplateService.uploadNewDocumentTemplateVersion(documentTemplateId, modelId, file);
	
	//Convert back to json string
	String jsonString = null;
	try {
		jsonString = objectMapper.writeValueAsString(documentTemplateRepresentation);
		return jsonString;
	
	} catch (Exception e) {
		logger.error("Error while processing document template representation json", e);
		throw new InternalServerErrorException("Document template Representation could not be saved");
	}
    }
 
 /**
  * GET and DELETE share this path, and the verb decides whether the template is returned or
  * deleted.
  */
 @Timed
  @ResponseStatus(value = HttpStatus.OK)
  @RequestMapping(value = "/rest/document-templates/{documentTemplateId}", method = RequestMethod.GET)
  public DocumentTemplateRepresentation getDocumentTemplate(@PathVariable Long documentTemplateId) {
    return documentTemplateService.getDocumentTemplate(documentTemplateId);
  }
 
 @Timed
  @ResponseStatus(value = HttpStatus.OK)
  @RequestMapping(value = "/rest/document-templates/{documentTemplateId}", method = RequestMethod.DELETE)
  public void deleteDocumentTemplate(@PathVariable Long documentTemplateId) {
	 documentTemplateService.deleteDocumentTemplate(documentTemplateId);
  }
}
