/*
 * Exposes state-changing operations on a single task over HTTP, each mapped under
 * /enterprise/tasks/{taskId}. Every handler only binds the path variables and the JSON body and
 * forwards them in one call to one of two injected services: attaching and removing a form go to
 * the task form service, and every other action goes to the task service. The class holds no state
 * beyond those two injected references, so results, validation and errors all come from the
 * services.
 */
package com.welvaren.api;

import com.welvaren.model.runtime.TaskRepresentation;
import com.welvaren.service.runtime.AlfrescoTaskFormService;
import com.welvaren.service.runtime.AlfrescoTaskService;
import com.welvaren.service.runtime.dto.AssigneeIdentifierRepresentation;
import com.welvaren.service.runtime.dto.FormIdentifierRepresentation;
import com.welvaren.service.runtime.dto.UserIdentifierRepresentation;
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

/**
 * The class-level mapping prefixes every handler path below with /enterprise/tasks and declares
 * JSON responses. Handlers that also declare consumes make Spring reject requests whose
 * Content-Type is not JSON before the method runs.
 */
@RestController
@RequestMapping(value = "/enterprise/tasks", produces = MediaType.APPLICATION_JSON_VALUE)
@Tag(name = "task-actions", description = "Manage task actions")
public class ApiTaskActionResource {

  /**
   * Serves every action except form attach and remove. Field injection means Spring sets it after
   * construction, so it stays null if the class is created by hand, as in a plain unit test.
   */
  @Autowired
  protected AlfrescoTaskService taskService;

  /**
   * Used only by attachForm and removeForm.
   */
  @Autowired
  protected AlfrescoTaskFormService taskFormService;
  
    /**
     * PUT /enterprise/tasks/{taskId}/action/complete -> completeTask
     * <p>
     * Complete a task that doesn't have an attached form.
     * </p>
     */
    @RequestMapping(value = "/{taskId}/action/complete", method = RequestMethod.PUT)
    @ResponseStatus(HttpStatus.OK)
    @Timed
    @Operation(summary = "Complete a task", description = "Use this endpoint to complete a standalone " +
            "task or task without a form")
    public void completeTask(@PathVariable String taskId) {
        // The method returns nothing, so with @ResponseStatus(OK) a successful call answers 200
        // with an empty body. Any exception from the service propagates to Spring's error handling
        // instead.
        taskService.completeTask(taskId);
    }

     /**
     * PUT /enterprise/tasks/{taskId}/action/assign -> assignTask
     * <p>
     * Assign the user/assignee to a task.
     * </p>
     */
    @RequestMapping(value = "/{taskId}/action/assign", method = RequestMethod.PUT)
    @Timed
    @Operation(summary = "Assign a task to a user")
    public TaskRepresentation assignTask(@PathVariable String taskId, @RequestBody AssigneeIdentifierRepresentation userIdentifier) {
        // This is the only action here that returns a value: the TaskRepresentation from the
        // service, serialised to JSON. It has no consumes restriction, so Spring picks the body
        // converter from whatever Content-Type is sent.
        return taskService.assignTask(taskId, userIdentifier);
    }

    /**
     * PUT /enterprise/tasks/{taskId}/action/involve -> involveUser
     */
    @RequestMapping(value = "/{taskId}/action/involve", method = RequestMethod.PUT, consumes = MediaType.APPLICATION_JSON_VALUE)
    @ResponseStatus(HttpStatus.OK)
    @Timed
    @Operation(summary = "Involve a user with a task")
    public void involveUser(@PathVariable("taskId") String taskId, @RequestBody UserIdentifierRepresentation userIdentifier) {
      // The user to involve comes from the JSON body, not the path. With consumes=JSON, Spring
      // answers 415 before reaching this line if the Content-Type is not application/json.
      taskService.involveUser(taskId, userIdentifier);
    }

    /**
     * PUT /enterprise/tasks/{taskId}/action/remove-involved -> removeInvolvedUser
     */
    @RequestMapping(value = "/{taskId}/action/remove-involved", method = RequestMethod.PUT, consumes = MediaType.APPLICATION_JSON_VALUE)
    @ResponseStatus(HttpStatus.OK)
    @Timed
    @Operation(summary = "Remove an involved user from a task")
    public void removeInvolvedUser(@PathVariable("taskId") String taskId, @RequestBody UserIdentifierRepresentation userIdentifier) {
        // Takes the same body type as involveUser and is mapped to PUT, so clients send the user
        // identifier in the request body rather than in the path.
        taskService.removeInvolvedUser(taskId, userIdentifier);
    }

    /**
     * PUT /enterprise/tasks/{taskId}/action/claim -> claimTask
     * <p>
     * Can be used when task is assigned to a group.
     * </p>
     * <p>
     * No parameters needed, just the task ID.
     * </p>
     */
    @RequestMapping(value = "/{taskId}/action/claim", method = RequestMethod.PUT)
    @ResponseStatus(HttpStatus.OK)
    @Timed
    @Operation(summary = "Claim a task", description = "To claim a task (in case the task is assigned to a group)")
    public void claimTask(@PathVariable String taskId) {
        // No user is passed from the request, so the claimant is whatever the service determines,
        // not something the client chooses here.
        taskService.claimTask(taskId);
    }

    /**
     * PUT /enterprise/tasks/{taskId}/action/unclaim -> unclaimTask
     * <p>
     * Can be used when task was assigned to a group.
     * </p>
     * <p>
     * No parameters needed, just the task ID.
     * </p>
     */
    @RequestMapping(value = "/{taskId}/action/unclaim", method = RequestMethod.PUT)
    @ResponseStatus(HttpStatus.OK)
    @Timed
    @Operation(summary = "Unclaim a task", description = "To unclaim a task (in case the task was assigned to a group)")
    public void unclaimTask(@PathVariable String taskId) {
      // Like claim, this sends only the task id, with no body and no consumes restriction.
      taskService.unclaimTask(taskId);
    }


    /**
     * PUT /enterprise/tasks/{taskId}/action/delegate -> delegateTask
     */
    @RequestMapping(value = "/{taskId}/action/delegate", method = RequestMethod.PUT, consumes = MediaType.APPLICATION_JSON_VALUE)
    @ResponseStatus(HttpStatus.OK)
    @Timed
    @Operation(summary = "Delegate a task")
    public void delegateTask(@PathVariable String taskId, @RequestBody UserIdentifierRepresentation userIdentifier) {
      // The delegate target arrives in the JSON body, bound the same way as for involve and
      // remove-involved.
      taskService.delegateTask(taskId, userIdentifier);
    }

    /**
     * PUT /enterprise/tasks/{taskId}/action/resolve -> resolveTask
     */
    @RequestMapping(value = "/{taskId}/action/resolve", method = RequestMethod.PUT)
    @ResponseStatus(HttpStatus.OK)
    @Timed
    @Operation(summary = "Resolve a task")
    public void resolveTask(@PathVariable String taskId) {
      // Only the id is sent, so any resolution details are decided inside the service.
      taskService.resolveTask(taskId);
    }

    /**
     * PUT /enterprise/tasks/{taskId}/action/attach-form -> attachForm
     */
    @RequestMapping(value = "/{taskId}/action/attach-form", method = RequestMethod.PUT, consumes = MediaType.APPLICATION_JSON_VALUE)
    @ResponseStatus(HttpStatus.OK)
    @Timed
    @Operation(summary = "Attach a form to a task")
    public void attachForm(@PathVariable String taskId, @RequestBody FormIdentifierRepresentation formIdentifier) {
      // The form identifier body goes to the form service, not the task service.
      taskFormService.attachForm(taskId, formIdentifier);
    }

    /**
     * Unlike the other action endpoints, which use PUT, this one is a DELETE on an /action/ path;
     * it carries no body, only the task id.
     */
    @RequestMapping(value = "/{taskId}/action/remove-form", method = RequestMethod.DELETE)
    @ResponseStatus(HttpStatus.OK)
    @Timed
    @Operation(summary = "Remove a form from a task")
    public void removeForm(@PathVariable String taskId) {
      // Success answers 200 with no body.
      taskFormService.removeForm(taskId);
    }

    /**
     * POST /enterprise/tasks/{taskId}/groups/{groupId} -> involve group
     */
    @RequestMapping(value = "/{taskId}/groups/{groupId}", method = RequestMethod.POST)
    @ResponseStatus(HttpStatus.OK)
    @Timed
    @Operation(summary = "Involve a group with a task")
    public void involveGroup(@PathVariable("taskId") String taskId, @PathVariable("groupId") String groupId) {
      // The group id is a second path variable rather than a body field, so this POST carries no
      // body and no consumes restriction.
      taskService.involveGroup(taskId, groupId);
    }

    /**
     * DELETE /enterprise/tasks/{taskId}/groups/{groupId} -> remove involved group
     */
    @RequestMapping(value = "/{taskId}/groups/{groupId}", method = RequestMethod.DELETE)
    @ResponseStatus(HttpStatus.OK)
    @Timed
    @Operation(summary = "Remove an involved group from a task")
    public void removeInvolvedUser(@PathVariable("taskId") String taskId, @PathVariable("groupId") String groupId) {
      // Shares its Java name with the PUT handler above. Java allows this because the parameter
      // lists differ, and Spring tells the two apart by HTTP method and path. This one forwards to
      // the group removal call.
      taskService.removeInvolvedGroup(taskId, groupId);
    }
}
