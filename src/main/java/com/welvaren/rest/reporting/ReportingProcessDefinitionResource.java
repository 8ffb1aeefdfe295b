/*
 * Serves GET /rest/reporting/process-definitions by returning the report service's search result,
 * which Jackson writes as a JSON list; the handler adds no filtering, paging or checks of its own.
 */
package com.welvaren.rest.reporting;

import com.welvaren.model.reporting.ReportingProcessDefinitionRepresentation;
import com.welvaren.service.reporting.AlfrescoReportService;
import com.codahale.metrics.annotation.Timed;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ReportingProcessDefinitionResource {
	
	@Autowired
	private AlfrescoReportService reportService;
	
	/**
	 * The full path is declared on the method because this class carries no base mapping.
	 */
	@RequestMapping(value = "/rest/reporting/process-definitions", method = RequestMethod.GET, produces = "application/json")
	@Timed
	public List<ReportingProcessDefinitionRepresentation> search(HttpServletResponse response) {
		return reportService.searchReports();
    }
}
