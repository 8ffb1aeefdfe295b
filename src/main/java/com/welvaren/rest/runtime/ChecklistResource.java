/*
 * Exposes a task's checklist at /rest/tasks/{taskId}/checklist and uses the HTTP verb to choose
 * the operation: GET lists the subtasks, POST adds one, and PUT reorders them. Each handler passes
 * the task id from the path, and any JSON body, straight to the checklist service.
 */
package com.welvaren.rest.runtime;

import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.runtime.ChecklistOrderRepresentation;
import com.welvaren.model.runtime.TaskRepresentation;
import com.welvaren.service.runtime.AlfrescoChecklistService;
import com.codahale.metrics.annotation.Timed;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ChecklistResource {

  @Autowired
  protected AlfrescoChecklistService checklistService;
  
  @RequestMapping(value = "/rest/tasks/{taskId}/checklist", method = RequestMethod.GET, produces = "application/json")
  @Timed
  public ResultListDataRepresentation<TaskRepresentation> getChecklist(@PathVariable("taskId") String taskId) {
    return checklistService.getChecklist(taskId);
  }
  
  @RequestMapping(value = "/rest/tasks/{taskId}/checklist", method = RequestMethod.POST, produces = "application/json")
  @Timed
  public TaskRepresentation addSubtask(@PathVariable("taskId") String taskId, @RequestBody TaskRepresentation taskRepresentation) {
    return checklistService.addSubtask(taskId, taskRepresentation);
  }
  
  @RequestMapping(value = "/rest/tasks/{taskId}/checklist", method = RequestMethod.PUT)
  @ResponseStatus(HttpStatus.OK)
  @Timed
  public void orderChecklist(@PathVariable("taskId") String taskId, @RequestBody ChecklistOrderRepresentation orderRepresentation) {
    checklistService.orderChecklist(taskId, orderRepresentation);
  }
}
