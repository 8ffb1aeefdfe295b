/*
 * Maps the reporting REST API onto the report service: generators, the user's reports, imported
 * report definitions, report parameters and task names, generation, saving, updating, deleting,
 * resetting and CSV export. Nearly every handler forwards its path, query and body values
 * unchanged. Only the definition import parses its upload here and turns parse failures into
 * BadRequestException. Void handlers set a 200 status and return no object of their own.
 */
package com.welvaren.rest.reporting;

import com.welvaren.model.reporting.ReportDefinitionRepresentation;
import com.welvaren.model.reporting.ReportGeneratorRepresentation;
import com.welvaren.model.reporting.ReportRepresentation;
import com.welvaren.service.exception.BadRequestException;
import com.welvaren.service.reporting.AlfrescoReportService;
import com.codahale.metrics.annotation.Timed;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Collection;
import java.util.List;
import java.util.Map;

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
public class ReportsResource {

  /**
   * Used only by the definition import, to record a failure's stack trace before it is rethrown as
   * a bad request.
   */
  private final Logger logger = LoggerFactory.getLogger(ReportsResource.class);

  @Autowired
  protected AlfrescoReportService reportService;

  @Timed
  @RequestMapping(value = "/rest/reporting/generators", method = RequestMethod.GET, produces = "application/json")
  public List<ReportGeneratorRepresentation> getReportGenerators() {
    return reportService.getReportGenerators();
  }

  @Timed
  @ResponseStatus(value = HttpStatus.OK)
  @RequestMapping(value = "/rest/reporting/generators/{generatorId}", method = RequestMethod.POST, produces = "application/json")
  public void generateDefaultReport(@PathVariable String generatorId) {
    reportService.generateDefaultReport(generatorId);
  }

  /**
   * appId is optional, so leaving it out hands null to the service; a non-numeric value is
   * rejected by Spring's type conversion before the service is reached.
   */
  @Timed
  @RequestMapping(value = "/rest/reporting/reports", method = RequestMethod.GET, produces = "application/json")
  public List<ReportRepresentation> getReportsForUser(@RequestParam(value = "appId", required = false) Long appId) {
    return reportService.getReportsForUser(appId);
  }

  @Timed
  @RequestMapping(value = "/rest/reporting/report-definitions", method = RequestMethod.POST, produces = "application/json")
  public ReportRepresentation addReportDefinition(@RequestParam("file") MultipartFile file) {

    String fileName = file.getOriginalFilename();
    // The suffix check is exact and case-sensitive: report.json is parsed, while report.JSON or an
    // upload with no original name (null) goes to the else branch and is rejected with
    // BadRequestException naming the file.
    if (fileName != null && fileName.endsWith(".json")) {
      try {
        ObjectMapper mapper = new ObjectMapper();
        ReportDefinitionRepresentation definition = mapper.readValue(file.getInputStream(), ReportDefinitionRepresentation.class);

        // An upload holding only the JSON literal null parses to null, and the handler then
        // returns null without calling the service.
        if (definition == null) {
          return null;
        }
        return new ReportRepresentation(reportService.addReportDefinition(definition));

      } catch (BadRequestException badRequestException) {
        // A BadRequestException from the service is rethrown unchanged, so the generic catch below
        // neither logs it nor wraps its message a second time.
        throw badRequestException;
      } catch (Exception e) {
        // Any other failure, such as malformed JSON or an error reading the upload stream, is
        // logged and reported as a bad request whose message holds the file name and the cause's
        // message.
        logger.error("Import failed for " + fileName, e);
        throw new BadRequestException("Import failed for " + fileName + ", error message " + e.getMessage());
      }
    } else {
      throw new BadRequestException("Invalid file name, only .bpmn and .bpmn20.xml files are supported not " + fileName);
    }
  }

  @Timed
  @RequestMapping(value = "/rest/reporting/report-params/{reportId}", method = RequestMethod.GET, produces = "application/json")
  public ReportRepresentation getReportParameters(@PathVariable Long reportId) {
    return reportService.getReportParameters(reportId);
  }

  @Timed
  @RequestMapping(value = "/rest/reporting/report-params/{reportId}/tasks", method = RequestMethod.GET, produces = "application/json")
  public Collection<String> getTasksForProcessDefinition(@PathVariable Long reportId, @RequestParam String processDefinitionId) {
    // processDefinitionId is a required query parameter, so a request without it fails with 400
    // before the service runs.
    return reportService.getTasksForProcessDefinition(reportId, processDefinitionId);
  }

  @Timed
  @RequestMapping(value = "/rest/reporting/report-params/{reportId}", method = RequestMethod.POST, produces = "application/json")
  public String generateReport(@PathVariable Long reportId, @RequestBody Map<String, Object> parameterMap) {
    return reportService.generateReport(reportId, parameterMap);
  }

  @Timed
  @ResponseStatus(value = HttpStatus.OK)
  @RequestMapping(value = "/rest/reporting/reports/{reportId}", method = RequestMethod.POST, produces = "application/json")
  public void saveReport(@PathVariable Long reportId, @RequestBody Map<String, Object> parameterMap) {
    reportService.saveReport(reportId, parameterMap);
  }

  @Timed
  @ResponseStatus(value = HttpStatus.OK)
  @RequestMapping(value = "/rest/reporting/reports/{reportId}", method = RequestMethod.PUT, produces = "application/json")
  public void updateReport(@PathVariable Long reportId, @RequestBody Map<String, Object> reportFields) {
    reportService.updateReport(reportId, reportFields);
  }

  @Timed
  @ResponseStatus(value = HttpStatus.OK)
  @RequestMapping(value = "/rest/reporting/reports/{reportId}", method = RequestMethod.DELETE, produces = "application/json")
  public void deleteReport(@PathVariable Long reportId) {
    reportService.deleteReport(reportId);
  }

  @Timed
  @ResponseStatus(value = HttpStatus.OK)
  @RequestMapping(value = "/rest/reporting/reports", method = RequestMethod.DELETE, produces = "application/json")
  public void resetReports() {
    // DELETE on the collection path, with no id, resets the reports through the service.
    reportService.resetReports();
  }

  @Timed
  @ResponseStatus(value = HttpStatus.OK)
  @RequestMapping(value = "/rest/reporting/reports/{reportId}/export-to-csv", method = RequestMethod.POST)
  public void exportReportToCsv(HttpServletResponse response, @PathVariable Long reportId, @RequestBody Map<String, Object> parameterMap) {
    // No produces type is declared because the servlet response is handed to the service, which
    // supplies the export content.
    reportService.exportReportToCsv(response, reportId, parameterMap);
  }
}
