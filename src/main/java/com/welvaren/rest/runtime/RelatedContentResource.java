/*
 * Manages content attached to tasks and process instances over HTTP: listing it, creating it by
 * upload or by reference, creating unattached uploads, and reading or deleting single items by
 * numeric id. Every operation is delegated to the injected related-content service; the
 * controller's own logic is limited to choosing between two listing calls and, for the three /text
 * upload variants, serializing the created representation to a JSON string with the injected
 * ObjectMapper. Those /text variants return a String, so Spring writes the JSON text as-is instead
 * of converting an object.
 */
package com.welvaren.rest.runtime;

import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.runtime.ProcessInstanceRepresentation;
import com.welvaren.model.runtime.RelatedContentRepresentation;
import com.welvaren.service.exception.InternalServerErrorException;
import com.welvaren.service.runtime.AlfrescoRelatedContentService;
import com.codahale.metrics.annotation.Timed;
import com.fasterxml.jackson.databind.ObjectMapper;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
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
public class RelatedContentResource {

    /**
     * Used only by the /text handlers to record serialization failures with their cause before
     * rethrowing.
     */
    private static final Logger logger = LoggerFactory.getLogger(RelatedContentResource.class);
    
    @Autowired
    protected AlfrescoRelatedContentService relatedContentService;

    /**
     * Injected rather than created here, so the /text responses use whatever ObjectMapper bean the
     * application context provides, with its configured modules and features.
     */
    @Autowired
    protected ObjectMapper objectMapper;
    
    @RequestMapping(value = "/rest/tasks/{taskId}/content", method = RequestMethod.GET)
    @Timed
    public ResultListDataRepresentation<RelatedContentRepresentation> getRelatedContentForTask(@PathVariable("taskId") String taskId) {
        return relatedContentService.getRelatedContentForTask(taskId);
    }

    @RequestMapping(value = "/rest/process-instances/{processInstanceId}/content", method = RequestMethod.GET)
    @Timed
    public ResultListDataRepresentation<RelatedContentRepresentation> getContentForProcessInstance(@PathVariable("processInstanceId") String processInstanceId,
                                                                                                   @RequestParam(value = "isRelatedContent", required = false) Boolean isRelatedContent) {

        // A missing flag counts as true: null or true lists only related content, and only an
        // explicit isRelatedContent=false switches to all content of the instance. Example: a
        // request without the parameter and one with isRelatedContent=true both take this first
        // branch.
        if (isRelatedContent == null || isRelatedContent) {
            return relatedContentService.getRelatedContentForProcessInstance(processInstanceId);
        } else {
            return relatedContentService.getAllContentForProcessInstance(processInstanceId);
        }
    }

    /**
     * Reverse lookup: given a content source and its id from the path, returns the process
     * instances the service associates with that content.
     */
    @RequestMapping(value = "/rest/content/{source}/{sourceId}/process-instances", method = RequestMethod.GET)
    @Timed
    public ResultListDataRepresentation<ProcessInstanceRepresentation> getRelatedProcessInstancesForContent(@PathVariable("source") String source,
                                                       @PathVariable("sourceId") String sourceId) {
        return relatedContentService.getRelatedProcessInstancesForContent(source, sourceId);
    }

    /**
     * Create a related content on a task by uploading it.
     */
    @RequestMapping(value = "/rest/tasks/{taskId}/raw-content", method = RequestMethod.POST)
    @Timed
    public RelatedContentRepresentation createRelatedContentOnTask(@PathVariable("taskId") String taskId,
                                                    @RequestParam("file") MultipartFile file,
                                                    @RequestParam(value = "isRelatedContent", required = false) Boolean isRelatedContent) {
        // The optional isRelatedContent flag is forwarded as is, including null when omitted;
        // unlike the listing endpoint, no default is applied here.
        return relatedContentService.createRelatedContentOnTask(taskId, file, isRelatedContent);
    }
    
    /**
     * Create a related content on a task by uploading it and returning the content as a simple stringified json representation.
     */
    @RequestMapping(value = "/rest/tasks/{taskId}/raw-content/text", method = RequestMethod.POST)
    @Timed
    public String createRelatedContentOnTaskText(@PathVariable("taskId") String taskId,
                                                    @RequestParam("file") MultipartFile file,
                                                    @RequestParam(value = "isRelatedContent", required = false) Boolean isRelatedContent) {
        // The content is created first and only then serialized, so the JSON written out is
        // exactly the representation the service returned.
        RelatedContentRepresentation relatedContentRepresentation = relatedContentService.createRelatedContentOnTask(taskId, file, isRelatedContent);
        // Starts as null but is only returned after a successful write, since the catch block
        // always throws.
        String relatedContentJson = null;
        try {
        	relatedContentJson = objectMapper.writeValueAsString(relatedContentRepresentation);
		} catch (Exception e) {
			// Any exception from serialization, checked or unchecked, is caught, logged with its
			// stack trace and replaced by InternalServerErrorException, so callers get that
			// exception with a short message instead of the serialization error.
			logger.error("Error while processing RelatedContent representation json", e);
			throw new InternalServerErrorException("Related Content on task could not be saved");
		}
        return relatedContentJson;
    }

    /**
     * Create related content on a task by referencing existing content.
     */
    @RequestMapping(value = "/rest/tasks/{taskId}/content", method = RequestMethod.POST)
    @Timed
    public RelatedContentRepresentation createRelatedContentOnTask(@PathVariable("taskId") String taskId,
                                                    @RequestBody RelatedContentRepresentation relatedContent,
                                                    @RequestParam(value = "isRelatedContent", required = false) Boolean isRelatedContent) {
        // Shares its Java name with the upload handler, but Spring tells them apart by path and
        // binding: this one maps /content and binds the JSON body, the upload maps /raw-content
        // and binds a multipart part named file.
        return relatedContentService.createRelatedContentOnTask(taskId, relatedContent, isRelatedContent);
    }

    /**
     * Create related content on a process instance by referencing existing content.
     */
    @RequestMapping(value = "/rest/processes/{processInstanceId}/content", method = RequestMethod.POST)
    @Timed
    public RelatedContentRepresentation createRelatedContentOnProcessInstance(@PathVariable("processInstanceId") String processInstanceId,
                                                               @RequestBody RelatedContentRepresentation relatedContent,
                                                               @RequestParam(value = "isRelatedContent", required = false) Boolean isRelatedContent) {
        // The path prefix here is /rest/processes, while the upload and listing endpoints for
        // process instances use /rest/process-instances.
        return relatedContentService.createRelatedContentOnProcessInstance(processInstanceId, relatedContent, isRelatedContent);
    }

    /**
     * Create related content on a process instance by uploading it.
     */
    @RequestMapping(value = "/rest/process-instances/{processInstanceId}/raw-content", method = RequestMethod.POST)
    @Timed
    public RelatedContentRepresentation createRelatedContentOnProcessInstance(@PathVariable("processInstanceId") String processInstanceId,
                                                               @RequestParam("file") MultipartFile file,
                                                               @RequestParam(value = "isRelatedContent", required = false) Boolean isRelatedContent) {
        // Multipart upload counterpart of the reference-based handler above; the file part must be
        // named file, and the flag is forwarded as given, null included.
        return relatedContentService.createRelatedContentOnProcessInstance(processInstanceId, file, isRelatedContent);
    }


    /**
     * Create related content on a process instance by uploading it and returning
     * the content as a simple stringified json representation.
     */
    @RequestMapping(value = "/rest/process-instances/{processInstanceId}/raw-content/text", method = RequestMethod.POST)
    @Timed
    public String createRelatedContentOnProcessInstanceText(@PathVariable("processInstanceId") String processInstanceId,
                                                               @RequestParam("file") MultipartFile file,
                                                               @RequestParam(value = "isRelatedContent", required = false) Boolean isRelatedContent) {
        // Same create-then-serialize sequence as the task text variant, with a process-instance
        // specific message on failure.
        RelatedContentRepresentation relatedContentRepresentation = relatedContentService.createRelatedContentOnProcessInstance(processInstanceId, file, isRelatedContent);
        String relatedContentJson = null;
        try {
        	relatedContentJson = objectMapper.writeValueAsString(relatedContentRepresentation);
		} catch (Exception e) {
			logger.error("Error while processing RelatedContent representation json", e);
			throw new InternalServerErrorException("Related Content on process instance could not be saved");
		}
        return relatedContentJson;
    }

    /**
     * Upload content which might be related to some data.
     */
    @RequestMapping(value = "/rest/content/raw", method = RequestMethod.POST)
    @Timed
    public RelatedContentRepresentation createTemporaryRawRelatedContent(@RequestParam("file") MultipartFile file) {
        return relatedContentService.createTemporaryRawRelatedContent(file);
    }

    /**
     * Upload content which might be related to some data and return its related content representation as stringified json.
     */
    
    @RequestMapping(value = "/rest/content/raw/text", method = RequestMethod.POST)
    @Timed
    public String createTemporaryRawRelatedContentText(@RequestParam("file") MultipartFile file) {
    	// Content is uploaded without any task or process instance in the path; the same
    	// serialize-or-throw pattern as the other /text handlers follows.
    	RelatedContentRepresentation relatedContentRepresentation = relatedContentService.createTemporaryRawRelatedContent(file);
        String relatedContentJson = null;
        try {
        	relatedContentJson = objectMapper.writeValueAsString(relatedContentRepresentation);
		} catch (Exception e) {
			logger.error("Error while processing RelatedContent representation json", e);
			throw new InternalServerErrorException("Related Content could not be saved");
		}
        return relatedContentJson;
    }


    /**
     * Create content which might be related to some data.
     */
    @RequestMapping(value = "/rest/content", method = RequestMethod.POST)
    @Timed
    public RelatedContentRepresentation createTemporaryRelatedContent(@RequestBody RelatedContentRepresentation relatedContent) {
        // Only the request body comes from the caller; the remaining three arguments are always
        // null, null and false for this endpoint.
        return relatedContentService.addRelatedContent(relatedContent, null, null, false);
    }
    
    @RequestMapping(value = "/rest/content/{contentId}", method = RequestMethod.DELETE)
    @ResponseStatus(HttpStatus.OK)
    @Timed
    public void deleteContent(@PathVariable("contentId") Long contentId, HttpServletResponse response) {
        // The response is handed to the service, which may write to it; @ResponseStatus sets 200
        // only when the call returns without exception.
        relatedContentService.deleteContent(contentId, response);
    }
    
    /**
     * Get metadata for content related to some data.
     */
    @RequestMapping(value = "/rest/content/{contentId}", method = RequestMethod.GET)
    @Timed
    public RelatedContentRepresentation getContent(@PathVariable("contentId") Long contentId) {
        // The id must parse as a Long; a non-numeric path segment fails binding before the service
        // is called.
        return relatedContentService.getContent(contentId);
    }
    
    /**
     * Get raw content related to some data.
     */
    @RequestMapping(value = "/rest/content/{contentId}/raw", method = RequestMethod.GET)
    @Timed
    public void getRawContent(@PathVariable("contentId") Long contentId, HttpServletResponse response) {
        // Void with an HttpServletResponse argument, so Spring expects the body to be written
        // through the response by the service; the controller returns nothing itself.
        relatedContentService.getRawContent(contentId, response);
    }

}
