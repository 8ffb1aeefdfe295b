/*
 * Exposes task actions over HTTP: each handler takes the task id from the URL path, plus a JSON
 * body or a second path segment where needed, and passes them unchanged to one of two injected
 * services. Attaching and removing a form go to the task form service, and every other action goes
 * to the task service. No handler checks its input or keeps state of its own, so lookups,
 * permission checks and state changes all happen in the services. Handlers that return nothing
 * reply 200 with an empty body, while assignTask sends the updated task back to the client.
 */
package com.welvaren.rest.runtime;

import com.welvaren.model.runtime.TaskRepresentation;
import com.welvaren.service.runtime.AlfrescoTaskFormService;
import com.welvaren.service.runtime.AlfrescoTaskService;
import com.welvaren.service.runtime.dto.AssigneeIdentifierRepresentation;
import com.welvaren.service.runtime.dto.FormIdentifierRepresentation;
import com.welvaren.service.runtime.dto.UserIdentifierRepresentation;
import com.codahale.metrics.annotation.Timed;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * Runtime REST API for task actions
 *
 */
@RestController
public class TaskActionResource
{

    /**
     * Injected by Spring and required, so the controller cannot start without it; it handles every
     * action except form attachment and removal.
     */
    @Autowired
    protected AlfrescoTaskService taskService;

    /**
     * Used only by attachForm and removeForm.
     */
    @Autowired
    protected AlfrescoTaskFormService taskFormService;

    /**
     * Complete a task
     *
     * @param taskId
     */
    @RequestMapping(value = "/rest/tasks/{taskId}/action/complete", method = RequestMethod.PUT)
    @ResponseStatus(value = HttpStatus.OK)
    @Timed
    public void completeTask(@PathVariable String taskId)
    {
        // No body is written; a failure reaches the client only as an exception thrown by the
        // service.
        taskService.completeTask(taskId);
    }

    /**
     * Assign a task to a user
     *
     * @param taskId
     * @param userIdentifier
     * @return the updated task
     */
    @RequestMapping(value = "/rest/tasks/{taskId}/action/assign", method = RequestMethod.PUT)
    @Timed
    public TaskRepresentation assignTask(@PathVariable String taskId, @RequestBody AssigneeIdentifierRepresentation userIdentifier)
    {
        // Unlike the other actions, this one returns its result, so Spring writes the updated task
        // as the response body; the assignee is bound from the JSON body by @RequestBody.
        return taskService.assignTask(taskId, userIdentifier);
    }

    /**
     * Involve a user in a task
     *
     * @param taskId
     * @param userIdentifier
     */
    @RequestMapping(value = "/rest/tasks/{taskId}/action/involve", method = RequestMethod.PUT, produces = "application/json")
    @ResponseStatus(value = HttpStatus.OK)
    @Timed
    public void involveUser(@PathVariable("taskId") String taskId, @RequestBody UserIdentifierRepresentation userIdentifier)
    {
        // Here produces = application/json only affects content negotiation, since the method
        // writes no body; a request whose Accept header rules out JSON does not match this
        // mapping.
        taskService.involveUser(taskId, userIdentifier);
    }

    /**
     * Remove an involved user from a task
     *
     * @param taskId
     * @param userIdentifier
     */
    @RequestMapping(value = "/rest/tasks/{taskId}/action/remove-involved", method = RequestMethod.PUT, produces = "application/json")
    @ResponseStatus(value = HttpStatus.OK)
    @Timed
    public void removeInvolvedUser(@PathVariable("taskId") String taskId, @RequestBody UserIdentifierRepresentation userIdentifier)
    {
        // Takes the same body type as involveUser, so a client undoes an involvement by sending
        // the same payload to this path.
        taskService.removeInvolvedUser(taskId, userIdentifier);
    }

    /**
     * Claim a task
     *
     * @param taskId
     */
    @RequestMapping(value = "/rest/tasks/{taskId}/action/claim", method = RequestMethod.PUT)
    @ResponseStatus(value = HttpStatus.OK)
    @Timed
    public void claimTask(@PathVariable String taskId)
    {
        // Claim and unclaim take no body, so only the task id is passed and the service decides
        // which user the claim applies to.
        taskService.claimTask(taskId);
    }

    /**
     * Unclaim a task
     *
     * @param taskId
     */
    @RequestMapping(value = "/rest/tasks/{taskId}/action/unclaim", method = RequestMethod.PUT)
    @ResponseStatus(value = HttpStatus.OK)
    @Timed
    public void unclaimTask(@PathVariable String taskId)
    {
        taskService.unclaimTask(taskId);
    }

    /**
     * Attach a form to a task
     *
     * @param taskId
     * @param formIdentifier
     */
    @RequestMapping(value = "/rest/tasks/{taskId}/action/attach-form", method = RequestMethod.PUT)
    @ResponseStatus(value = HttpStatus.OK)
    @Timed
    public void attachForm(@PathVariable String taskId, @RequestBody FormIdentifierRepresentation formIdentifier)
    {
        // Nothing here checks whether the task already has a form; the form identifier body is
        // handed to the form service as it is.
        taskFormService.attachForm(taskId, formIdentifier);
    }

    /**
     * Remove a form from a task
     *
     * @param taskId
     */
    @RequestMapping(value = "/rest/tasks/{taskId}/action/remove-form", method = RequestMethod.DELETE)
    @ResponseStatus(value = HttpStatus.OK)
    @Timed
    public void removeForm(@PathVariable String taskId)
    {
        // Mapped to DELETE, while the other /action paths use PUT, so clients must send DELETE to
        // this URL.
        taskFormService.removeForm(taskId);
    }

    /**
     * Add a group to a task
     *
     * @param taskId
     * @param groupId
     */
    @RequestMapping(value = "/rest/tasks/{taskId}/groups/{groupId}", method = RequestMethod.POST, produces = "application/json")
    @ResponseStatus(value = HttpStatus.OK)
    @Timed
    public void involveGroup(@PathVariable("taskId") String taskId, @PathVariable("groupId") String groupId)
    {
        // Shares its URL with the handler below, and Spring tells them apart only by HTTP method:
        // POST adds the group and DELETE removes it.
        taskService.involveGroup(taskId, groupId);
    }

    /**
     * Remove a group from a task
     *
     * @param taskId
     * @param groupId
     */
    @RequestMapping(value = "/rest/tasks/{taskId}/groups/{groupId}", method = RequestMethod.DELETE, produces = "application/json")
    @ResponseStatus(value = HttpStatus.OK)
    @Timed
    public void removeInvolvedUser(@PathVariable("taskId") String taskId, @PathVariable("groupId") String groupId)
    {
        // Overloads removeInvolvedUser with a different parameter list (two Strings); this version
        // acts on groups and passes the group path segment to removeInvolvedGroup.
        taskService.removeInvolvedGroup(taskId, groupId);
    }

}
