/*
 * Offers three POST search endpoints under /enterprise that take a JSON query object and return a
 * ResultListDataRepresentation of tasks. They cover a basic task query, a filter-based query and a
 * query over historic tasks. Each handler passes its body unchanged to the injected query service
 * and returns the service's result as is.
 */
package com.welvaren.api;

import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.runtime.HistoricTaskInstanceQueryRepresentation;
import com.welvaren.model.runtime.TaskFilterRequestRepresentation;
import com.welvaren.model.runtime.TaskRepresentation;
import com.welvaren.model.runtime.dto.TaskQueryRepresentation;
import com.welvaren.service.runtime.AlfrescoTaskQueryService;
import com.codahale.metrics.annotation.Timed;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * consumes is declared at class level, so every handler requires a JSON Content-Type. POST is used
 * so that query criteria travel in the request body rather than the URL.
 */
@RestController
@RequestMapping(produces = MediaType.APPLICATION_JSON_VALUE, consumes = MediaType.APPLICATION_JSON_VALUE, value = "/enterprise")
@Tag(name = "tasks", description = "Retrieve and manage Tasks")
public class ApiTaskQueryResource {

  @Autowired
  protected AlfrescoTaskQueryService taskQueryService;

  /**
   * POST  /enterprise/tasks/query -> listTasks
   * Note: For more advanced filters & querying, check the /tasks/filter
   */
  @Operation(summary = "List tasks")
  @RequestMapping(value = "/tasks/query", method = RequestMethod.POST)
  @Timed
  public ResultListDataRepresentation<TaskRepresentation> listTasks(@RequestBody TaskQueryRepresentation tasksQuery) {
    // Paging, sorting and the contents of the result list are all produced by the service from the
    // bound query object.
    return taskQueryService.listTasks(tasksQuery);
  }

  @Operation(summary = "Filter a list of tasks")
  @RequestMapping(value = "/tasks/filter", method = RequestMethod.POST)
  @Timed
  public ResultListDataRepresentation<TaskRepresentation> filterTasks(@RequestBody TaskFilterRequestRepresentation tasksFilter) {
    // Uses the same return type as listTasks but a different request type, so the two endpoints
    // cannot share one body shape.
    return taskQueryService.filterTasks(tasksFilter);
  }

  @Operation(summary = "Query historic tasks")
  @RequestMapping(value = "/historic-tasks/query", method = RequestMethod.POST)
  @Timed
  public ResultListDataRepresentation<TaskRepresentation> listHistoricTasks(@RequestBody HistoricTaskInstanceQueryRepresentation queryRequest) {
    // Historic tasks come back with the same TaskRepresentation element type as live ones.
    return taskQueryService.listHistoricTasks(queryRequest);
  }

}
