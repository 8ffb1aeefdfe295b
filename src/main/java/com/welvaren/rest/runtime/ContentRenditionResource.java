/*
 * Delivers a rendition of a content item. GET /rest/content/{contentId}/rendition/{renditionType}
 * passes the numeric content id, the rendition type string and the servlet response to the
 * rendition service, which produces the response content.
 */
package com.welvaren.rest.runtime;

import com.welvaren.service.runtime.AlfrescoContentRenditionService;
import com.codahale.metrics.annotation.Timed;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * REST Resource for getting a rendition of a content item.
 */
@RestController
public class ContentRenditionResource {

  @Autowired
  protected AlfrescoContentRenditionService renditionService;

  /**
   * contentId must parse as a Long; a non-numeric path segment is rejected by Spring's conversion
   * before the service is called.
   */
  @RequestMapping(value = "/rest/content/{contentId}/rendition/{renditionType}", method = RequestMethod.GET)
  @Timed
  public void getRawContent(@PathVariable("contentId") Long contentId, @PathVariable("renditionType") String renditionType, HttpServletResponse response) {
    renditionService.getRawContent(contentId, renditionType, response);
  }
}
