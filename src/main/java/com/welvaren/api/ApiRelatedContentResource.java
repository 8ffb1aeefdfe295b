/*
 * Lists, attaches, uploads, fetches, streams and deletes content for tasks, process instances and
 * standalone content under /enterprise, delegating every operation to
 * AlfrescoRelatedContentService. The optional isRelatedContent flag acts as a three-way switch on
 * the list endpoints and is passed through unchanged, possibly null, on the attach endpoints.
 * Uploads arrive as a multipart part named "file", while attaching existing content takes a JSON
 * body. The delete and raw-stream endpoints hand the servlet response to the service, which writes
 * the reply itself.
 */
package com.welvaren.api;

import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.runtime.RelatedContentRepresentation;
import com.welvaren.service.runtime.AlfrescoRelatedContentService;
import com.codahale.metrics.annotation.Timed;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping(value = "/enterprise", produces = "application/json")
@Tag(name = "content", description = "Query and manage attached content")
public class ApiRelatedContentResource {

  /**
   * The injected service that every handler delegates to.
   */
  @Autowired protected AlfrescoRelatedContentService relatedContentService;

  /**
   * Returns either related content or field content for a task depending on the optional
   * parameter. Left out returns both.
   *
   * <p>GET /enterprise/tasks/{taskId}/content?isRelatedContent={true/false}
   */
  @RequestMapping(value = "/tasks/{taskId}/content", method = RequestMethod.GET)
  @Timed
  @Operation(summary = "List content attached to a task")
  public ResultListDataRepresentation<RelatedContentRepresentation> getRelatedContentForTask(
      @PathVariable("taskId") String taskId,
      @RequestParam(value = "isRelatedContent", required = false) Boolean isRelatedContent) {
    ResultListDataRepresentation<RelatedContentRepresentation> resultListDataRepresentation;

    // The null check must come first, because the else-if unboxes the Boolean and a null would
    // throw. For example, with no parameter all content is returned, ?isRelatedContent=true
    // returns only related content, and ?isRelatedContent=false returns only field content.
    if (isRelatedContent == null) {
      resultListDataRepresentation = relatedContentService.getAllContentForTask(taskId);
    } else if (isRelatedContent) {
      resultListDataRepresentation = relatedContentService.getRelatedContentForTask(taskId);
    } else {
      resultListDataRepresentation = relatedContentService.getAllFieldContentForTask(taskId);
    }

    return resultListDataRepresentation;
  }

  /**
   * Returns either related content or field content for a process instance depending on the
   * optional parameter. Left out returns both.
   *
   * <p>GET /enterprise/process-instances/{processInstanceId}/content?isRelatedContent={true/false}
   */
  @RequestMapping(
      value = "/process-instances/{processInstanceId}/content",
      method = RequestMethod.GET)
  @Operation(summary = "List content attached to a process instance")
  @Timed
  public ResultListDataRepresentation<RelatedContentRepresentation>
      getRelatedContentForProcessInstance(
          @PathVariable("processInstanceId") String processInstanceId,
          @RequestParam(value = "isRelatedContent", required = false) Boolean isRelatedContent) {

    ResultListDataRepresentation<RelatedContentRepresentation> resultListDataRepresentation = null;

    // This uses the same three-way switch as the task variant, with the null check placed first
    // for the same unboxing reason. For example, ?isRelatedContent=false returns only field
    // content for the process instance.
    if (isRelatedContent == null) {
      resultListDataRepresentation =
          relatedContentService.getAllContentForProcessInstance(processInstanceId);
    } else if (isRelatedContent) {
      resultListDataRepresentation =
          relatedContentService.getRelatedContentForProcessInstance(processInstanceId);
    } else {
      resultListDataRepresentation =
          relatedContentService.getAllFieldContentForProcessInstance(processInstanceId);
    }

    return resultListDataRepresentation;
  }

  /**
   * This overload and the next share a Java name, but they map to different paths, raw-content
   * versus content, so routing never depends on the parameter types. A request without a "file"
   * part is rejected before the method runs.
   */
  @RequestMapping(value = "/tasks/{taskId}/raw-content", method = RequestMethod.POST)
  @Timed
  @Operation(summary = "Upload content and attach to a task")
  public RelatedContentRepresentation createRelatedContentOnTask(
      @PathVariable("taskId") String taskId,
      @RequestParam("file") MultipartFile file,
      @RequestParam(value = "isRelatedContent", required = false) Boolean isRelatedContent) {
    // isRelatedContent is forwarded as-is, so the service receives null when the parameter is
    // omitted.
    return relatedContentService.createRelatedContentOnTask(taskId, file, isRelatedContent);
  }

  @RequestMapping(value = "/tasks/{taskId}/content", method = RequestMethod.POST)
  @Timed
  @Operation(summary = "Attach existing content to a task")
  public RelatedContentRepresentation createRelatedContentOnTask(
      @PathVariable("taskId") String taskId,
      @RequestBody RelatedContentRepresentation relatedContent,
      @RequestParam(value = "isRelatedContent", required = false) Boolean isRelatedContent) {
    // The content description comes from the JSON body, and the flag is again forwarded even when
    // null.
    return relatedContentService.createRelatedContentOnTask(
        taskId, relatedContent, isRelatedContent);
  }

  @RequestMapping(
      value = "/process-instances/{processInstanceId}/content",
      method = RequestMethod.POST)
  @Operation(summary = "Attach existing content to a process instance")
  @Timed
  public RelatedContentRepresentation createRelatedContentOnProcessInstance(
      @PathVariable("processInstanceId") String processInstanceId,
      @RequestBody RelatedContentRepresentation relatedContent,
      @RequestParam(value = "isRelatedContent", required = false) Boolean isRelatedContent) {
    // This is the process-instance counterpart of attaching existing content to a task, with the
    // same body and flag handling.
    return relatedContentService.createRelatedContentOnProcessInstance(
        processInstanceId, relatedContent, isRelatedContent);
  }

  @RequestMapping(
      value = "/process-instances/{processInstanceId}/raw-content",
      method = RequestMethod.POST)
  @Operation(summary = "Upload content and attach to a process instance")
  @Timed
  public RelatedContentRepresentation createRelatedContentOnProcessInstance(
      @PathVariable("processInstanceId") String processInstanceId,
      @RequestParam("file") MultipartFile file,
      @RequestParam(value = "isRelatedContent", required = false) Boolean isRelatedContent) {

    // The uploaded multipart file goes straight to the service together with the possibly null
    // flag.
    return relatedContentService.createRelatedContentOnProcessInstance(
        processInstanceId, file, isRelatedContent);
  }

  @RequestMapping(value = "/content", method = RequestMethod.POST)
  @Operation(summary = "Create a local representation of content from a remote repository")
  @Timed
  public RelatedContentRepresentation createTemporaryRelatedContent(
      @RequestBody RelatedContentRepresentation relatedContent) {
    // The last three arguments are fixed at null, null and false, so a caller of this endpoint
    // cannot set them through the request.
    return relatedContentService.addRelatedContent(relatedContent, null, null, false);
  }

  @RequestMapping(value = "/content/raw", method = RequestMethod.POST)
  @Operation(summary = "Upload content and create a local representation")
  @Timed
  public RelatedContentRepresentation createTemporaryRawRelatedContent(
      @RequestParam("file") MultipartFile file) {
    // Takes only the uploaded file. No task or process instance ID is involved in this call.
    return relatedContentService.createTemporaryRawRelatedContent(file);
  }

  @RequestMapping(value = "/content/{contentId}", method = RequestMethod.DELETE)
  @Operation(summary = "Remove a local content representation")
  @Timed
  public void deleteContent(
      @PathVariable("contentId") Long contentId, HttpServletResponse response) {
    // Because the method takes the HttpServletResponse and returns void, Spring treats the request
    // as handled here. The client gets whatever status and body the service writes, which defaults
    // to 200 if the service sets nothing.
    relatedContentService.deleteContent(contentId, response);
  }

  @RequestMapping(value = "/content/{contentId}", method = RequestMethod.GET)
  @Operation(summary = "Get a local content representation")
  @Timed
  public RelatedContentRepresentation getContent(@PathVariable("contentId") Long contentId) {
    // contentId is bound as a Long, so a non-numeric path segment is rejected with 400 before the
    // service is called.
    return relatedContentService.getContent(contentId);
  }

  @RequestMapping(value = "/content/{contentId}/raw", method = RequestMethod.GET)
  @Operation(summary = "Stream content from a local content representation")
  @Timed
  public void getRawContent(
      @PathVariable("contentId") Long contentId, HttpServletResponse response) {
    // The service streams the content directly into the servlet response. Headers and status are
    // therefore set there, and the class-level application/json does not describe what is actually
    // written.
    relatedContentService.getRawContent(contentId, response);
  }
}
