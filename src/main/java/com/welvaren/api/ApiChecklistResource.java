/*
 * Exposes a task's checklist over HTTP at /enterprise/tasks/{taskId}/checklist: GET reads the
 * items, POST adds one, and PUT reorders them. Each handler passes the task id from the path, plus
 * any JSON body, to the one shared AlfrescoChecklistService and returns its result unchanged. All
 * rules about items and their order therefore live in that service.
 */
package com.welvaren.api;

import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.runtime.ChecklistOrderRepresentation;
import com.welvaren.model.runtime.TaskRepresentation;
import com.welvaren.service.runtime.AlfrescoChecklistService;
import com.codahale.metrics.annotation.Timed;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/enterprise/tasks", produces = {MediaType.APPLICATION_JSON_VALUE})
@Tag(name = "checklists", description = "Retrieve and manage checklists")
public class ApiChecklistResource {

    // Set by Spring field injection after construction, so it stays null until the context has
    // wired this bean.
    @Autowired
    protected AlfrescoChecklistService checklistService;

    @RequestMapping(value = "/{taskId}/checklist", method = RequestMethod.GET)
    @Operation(summary = "Get checklist for a task")
    @Timed
    public ResultListDataRepresentation<TaskRepresentation> getChecklist(@PathVariable(value = "taskId") String taskId) {
        // The task id stays a String here and reaches the service exactly as it appeared in the
        // path.
        return checklistService.getChecklist(taskId);
    }

    
    // POST on the same path as the read adds a subtask built from the JSON body and returns the
    // representation the service gives back.
    @RequestMapping(value = "/{taskId}/checklist", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE)
    @Operation(summary = "Create a task checklist")
    @Timed
    public TaskRepresentation addSubtask(@PathVariable(value = "taskId") String taskId, @RequestBody TaskRepresentation taskRepresentation) {
        return checklistService.addSubtask(taskId, taskRepresentation);
    }

    // The handler returns void, so @ResponseStatus makes Spring answer 200 with an empty body. The
    // new order travels only inside ChecklistOrderRepresentation.
    @RequestMapping(value = "/{taskId}/checklist", method = RequestMethod.PUT, consumes = MediaType.APPLICATION_JSON_VALUE)
    @ResponseStatus(value = HttpStatus.OK)
    @Operation(summary = "Change the order of items on a checklist")
    @Timed
    public void orderChecklist(@PathVariable(value = "taskId") String taskId, @RequestBody ChecklistOrderRepresentation orderRepresentation) {
        checklistService.orderChecklist(taskId, orderRepresentation);
    }

}
