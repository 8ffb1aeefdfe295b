/*
 * Serves comments for two kinds of owner, tasks and process instances, under /enterprise. Each
 * owner has a GET that lists its comments and a POST that adds one from a JSON body. All four
 * handlers delegate to the single injected AlfrescoCommentService and return what it gives back.
 * The task and process-instance routes mirror each other and differ only in the owner segment of
 * the path.
 */
package com.welvaren.api;

import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.runtime.CommentRepresentation;
import com.welvaren.service.runtime.AlfrescoCommentService;
import com.codahale.metrics.annotation.Timed;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/enterprise", produces = {MediaType.APPLICATION_JSON_VALUE})
@Tag(name = "comments", description = "Retrieve and manage comments")
public class ApiCommentsResource {

    // Filled by Spring field injection, so it is null until the context wires this controller.
    @Autowired
    protected AlfrescoCommentService commentService;

    // latestFirst is optional and boxed, so it arrives as null when the query string omits it. The
    // handler passes that null on and leaves the default ordering to the service.
    @RequestMapping(value = "/tasks/{taskId}/comments", method = RequestMethod.GET)
    @Operation(summary = "Get comments for a task")
    @Timed
    public ResultListDataRepresentation<CommentRepresentation> getTaskComments(@PathVariable(value = "taskId") String taskId,
            @RequestParam(value = "latestFirst", required = false) Boolean latestFirst) {
        return commentService.getTaskComments(taskId, latestFirst);
    }

    // The parameters come body first, then task id, matching the service call below rather than
    // the URL order.
    @RequestMapping(value = "/tasks/{taskId}/comments", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE)
    @Operation(summary = "Add a comment to a task")
    @Timed
    public CommentRepresentation addTaskComment(@RequestBody CommentRepresentation commentRequest, @PathVariable(value = "taskId") String taskId) {
        return commentService.addTaskComment(commentRequest, taskId);
    }

    // Same shape as the task listing but keyed by a process instance id. Here too latestFirst may
    // reach the service as null.
    @RequestMapping(value = "/process-instances/{processInstanceId}/comments", method = RequestMethod.GET)
    @Operation(summary = "Get comments for a process")
    @Timed
    public ResultListDataRepresentation<CommentRepresentation> getProcessInstanceComments(@PathVariable(value = "processInstanceId") String processInstanceId,
            @RequestParam(value = "latestFirst", required = false) Boolean latestFirst) {
        return commentService.getProcessInstanceComments(processInstanceId, latestFirst);
    }

    // Creates a comment on a process instance from the JSON body and returns the representation
    // the service produces.
    @RequestMapping(value = "/process-instances/{processInstanceId}/comments", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE)
    @Operation(summary = "Add a comment to a process instance")
    @Timed
    public CommentRepresentation addProcessInstanceComment(@RequestBody CommentRepresentation commentRequest, @PathVariable(value = "processInstanceId") String processInstanceId) {
        return commentService.addProcessInstanceComment(commentRequest, processInstanceId);
    }

}
