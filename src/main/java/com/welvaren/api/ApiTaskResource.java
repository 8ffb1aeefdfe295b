/*
 * Provides read, update and delete access to one task, and to its identity links (the user and
 * group involvements), under /enterprise/tasks/{taskId}. Every handler forwards to the injected
 * task service. The audit endpoint also converts the service's audit data through
 * AuditInfoTransformer before returning it. A single identity link is addressed by task id, a
 * family segment, an identity id and a type, and reads and deletes use the same four-part path.
 */
package com.welvaren.api;

import com.welvaren.model.runtime.IdentityLinkRepresentation;
import com.welvaren.model.runtime.TaskAuditInfoRepresentation;
import com.welvaren.model.runtime.TaskRepresentation;
import com.welvaren.model.runtime.TaskUpdateRepresentation;
import com.welvaren.rest.util.AuditInfoTransformer;
import com.welvaren.service.runtime.AlfrescoTaskService;
import com.codahale.metrics.annotation.Timed;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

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
 * Shares the /enterprise/tasks prefix with the action, variable and creation controllers. Spring
 * keeps them apart because each maps a different path shape under it.
 */
@RestController
@RequestMapping(value = "/enterprise/tasks", produces = MediaType.APPLICATION_JSON_VALUE)
@Tag(name = "tasks", description = "Manage tasks")
public class ApiTaskResource {

    /**
     * Injected by Spring after construction; every handler in the class depends on it.
     */
    @Autowired
    protected AlfrescoTaskService taskService;

    /**
     * GET /enterprise/tasks/{taskId} -> getTask
     */
    @RequestMapping(value = "/{taskId}", method = RequestMethod.GET)
    @Operation(summary = "Get a task")
    @Timed
    public TaskRepresentation getTask(@PathVariable String taskId, HttpServletResponse response) {
        // The raw servlet response is passed to the service together with the id. Anything the
        // service sets on it applies to this request's reply.
        return taskService.getTask(taskId, response);
    }
    /**
     * PUT /enterprise/tasks/{taskId} -> updateTask
     */
    @RequestMapping(value = "/{taskId}", method = RequestMethod.PUT, consumes = MediaType.APPLICATION_JSON_VALUE)
    @Operation(summary = "Update a task", description = "You can edit only name, description and dueDate (ISO 8601 string).")
    @Timed
    public TaskRepresentation updateTask(@PathVariable("taskId") String taskId, @RequestBody TaskUpdateRepresentation updated) {
        // updated is bound from the JSON body, and the representation returned is whatever the
        // service hands back after applying it.
        return taskService.updateTask(taskId, updated);
    }

    /**
     * DELETE /enterprise/tasks/{taskId} -> deleteTask
     */
    @RequestMapping(value = "/{taskId}", method = RequestMethod.DELETE)
    @Operation(summary = "Delete a task")
    @ResponseStatus(HttpStatus.OK)
    @Timed
    public void deleteTask(@PathVariable("taskId") String taskId) {
        // Answers 200 on success, while the identity-link delete below answers 204.
        taskService.deleteTask(taskId);
    }

    @RequestMapping(value = "/{taskId}/audit", method = RequestMethod.GET)
    @Operation(summary = "Get the audit log for a task")
    @Timed
    public TaskAuditInfoRepresentation getTaskAuditLog(@PathVariable String taskId) {
        // Works in two steps: the service fetches the audit log, then the static transformer maps
        // it to TaskAuditInfoRepresentation. Whatever the service returns, null included, goes
        // straight to the transformer.
        return AuditInfoTransformer.taskAuditLogRepresentation(taskService.getTaskAuditLog(taskId));
    }

    /**
     * GET /enterprise/tasks/{taskId}/identitylinks -> get identitylinks
     */
    @RequestMapping(value = "/{taskId}/identitylinks", method = RequestMethod.GET)
    public List<IdentityLinkRepresentation> getIdentityLinks(@PathVariable("taskId") String taskId) {
        // Returns every link for the task; for links filtered by family, see
        // getIdentityLinksForFamily below.
        return taskService.getIdentityLinks(taskId);
    }

    /**
     * POST /enterprise/tasks/{taskId}/identitylinks -> create identitylink
     */
    @RequestMapping(value = "/{taskId}/identitylinks", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE)
    @ResponseStatus(HttpStatus.CREATED)
    @Operation(summary = "List the users and groups involved with a task")
    public IdentityLinkRepresentation createIdentityLink(@PathVariable("taskId") String taskId, @RequestBody IdentityLinkRepresentation identityLinkRepresentation) {
        // Success answers 201 Created with the representation the service returns. Both the path
        // task id and the body are passed to the service.
        return taskService.createIdentityLink(taskId, identityLinkRepresentation);
    }

    /**
     * GET /enterprise/tasks/{taskId}/identitylinks/{family}/{identityId}/{type} -> get identitylinks
     */
    @RequestMapping(value = "/{taskId}/identitylinks/{family}/{identityId}/{type}", method = RequestMethod.GET)
    @Operation(summary = "Get a user or group involvement with a task")
    public IdentityLinkRepresentation getIdentityLinkType(@PathVariable("taskId") String taskId, @PathVariable("family") String family, @PathVariable("identityId") String identityId, @PathVariable("type") String type) {
        // All four path segments are bound by name. For example,
        // /t1/identitylinks/users/u7/candidate gives family=users, identityId=u7 and
        // type=candidate.
        return taskService.getIdentityLinkType(taskId, family, identityId, type);
    }

    /**
     * DELETE /enterprise/tasks/{taskId}/identitylinks/{family}/{identityId}/{type} -> remove involved identitylinks
     */
    @RequestMapping(value = "/{taskId}/identitylinks/{family}/{identityId}/{type}", method = RequestMethod.DELETE)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @Operation(summary = "Remove a user or group involvement from a task")
    public void deleteIdentityLink(@PathVariable("taskId") String taskId, @PathVariable("family") String family, @PathVariable("identityId") String identityId, @PathVariable("type") String type) {
        // Uses the same four-part path as the GET above, and success answers 204 No Content.
        taskService.deleteIdentityLink(taskId, family, identityId, type);
    }

    /**
     * GET /enterprise/tasks/{taskId}/identitylinks/{family} -> get identitylinks
     */
    @RequestMapping(value = "/{taskId}/identitylinks/{family}", method = RequestMethod.GET)
    @Operation(summary = "List either the users or groups involved with a process instance")
    public List<IdentityLinkRepresentation> getIdentityLinksForFamily(@PathVariable("taskId") String taskId, @PathVariable("family") String family) {
        // Spring matches this two-segment path separately from the four-segment one, so
        // /t1/identitylinks/groups lands here with family=groups.
        return taskService.getIdentityLinksForFamily(taskId, family);
    }
}
