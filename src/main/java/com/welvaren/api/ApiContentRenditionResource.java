/*
 * Streams one rendition of stored content, chosen by a numeric content id and a rendition type
 * string, straight into the servlet response. The controller writes nothing itself; the service
 * does both the lookup and the writing.
 */
package com.welvaren.api;

import com.welvaren.service.runtime.AlfrescoContentRenditionService;
import com.codahale.metrics.annotation.Timed;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * REST controller for managing content-rendition.
 */

@RestController
@Tag(name = "content", description = "Query and manage attached content")
public class ApiContentRenditionResource {

    @Autowired
    protected AlfrescoContentRenditionService renditionService;

    @RequestMapping(value = "/enterprise/content/{contentId}/rendition/{renditionType}", method = RequestMethod.GET, produces = "*/*")
    @Operation(summary = "Stream content rendition")
    @Timed
    public void getRawContent(@PathVariable("contentId") Long contentId, @PathVariable("renditionType") String renditionType, HttpServletResponse response) {
        // contentId is bound as Long, so a non-numeric segment fails conversion before this call
        // is reached.
        renditionService.getRawContent(contentId, renditionType, response);
    }

}
