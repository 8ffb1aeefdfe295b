/*
 * Exposes one POST endpoint at /rest/reporting/default-reports that asks the report service to
 * create the current user's default reports. No request body is read, and because the handler is
 * void with a fixed 200 status, the client gets no content back.
 */
package com.welvaren.rest.reporting;

import com.welvaren.service.reporting.AlfrescoReportService;
import com.codahale.metrics.annotation.Timed;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/rest/reporting/default-reports")
public class DefaultReportsResource {

    @Autowired
    protected AlfrescoReportService reportService;

    /**
     * The path comes only from the class-level mapping; this mapping adds just the POST verb and
     * the JSON produces type.
     */
    @Timed
    @ResponseStatus(value = HttpStatus.OK)
    @RequestMapping(method = RequestMethod.POST, produces = "application/json")
    public void generateDefaultReportsForUser() {
        reportService.generateDefaultReportsForUser();
    }
}
