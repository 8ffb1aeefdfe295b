/*
 * Lists and adds comments on tasks and process instances. Each method first looks up the target
 * through the task or process instance service for the current user, then works on the comment
 * repository. A comment is tied to either a task id or a process instance id, with the other left
 * null. Lists are read oldest first and reversed when the newest are wanted, and each comment's
 * author is looked up by user id when it is returned.
 */
package com.welvaren.service.runtime;

import com.welvaren.domain.runtime.Comment;
import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.idm.LightUserRepresentation;
import com.welvaren.model.runtime.CommentRepresentation;
import com.welvaren.repository.idm.UserRepository;
import com.welvaren.repository.runtime.CommentRepository;
import com.welvaren.security.SecurityUtils;
import com.welvaren.service.exception.BadRequestException;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Comments on the tasks and process instances the current user may see.
 */
@Service
@Transactional
public class AlfrescoCommentService {

    @Autowired
    protected CommentRepository commentRepository;

    @Autowired
    protected UserRepository userRepository;

    @Autowired
    protected AlfrescoTaskService taskService;

    @Autowired
    protected AlfrescoProcessInstanceService processInstanceService;

    public ResultListDataRepresentation<CommentRepresentation> getTaskComments(String taskId, Boolean latestFirst) {
        // The task is checked before its comments are read, so the comments are only returned once
        // that lookup has passed.
        taskService.getReadableTask(taskId);
        return toResultList(commentRepository.findByTaskIdOrderByCreatedAsc(taskId), latestFirst);
    }

    public CommentRepresentation addTaskComment(CommentRepresentation commentRequest, String taskId) {
        // The same readable check that guards listing is the only one made before adding a
        // comment.
        taskService.getReadableTask(taskId);
        // The process instance id stays null, so the comment is found only through its task.
        return save(commentRequest, taskId, null);
    }

    public ResultListDataRepresentation<CommentRepresentation> getProcessInstanceComments(String processInstanceId, Boolean latestFirst) {
        processInstanceService.getVisibleProcessInstance(processInstanceId);
        return toResultList(commentRepository.findByProcessInstanceIdOrderByCreatedAsc(processInstanceId), latestFirst);
    }

    public CommentRepresentation addProcessInstanceComment(CommentRepresentation commentRequest, String processInstanceId) {
        processInstanceService.getVisibleProcessInstance(processInstanceId);
        return save(commentRequest, null, processInstanceId);
    }

    protected CommentRepresentation save(CommentRepresentation commentRequest, String taskId, String processInstanceId) {
        // StringUtils.isEmpty rejects null and "" but lets a whitespace-only message through.
        if (StringUtils.isEmpty(commentRequest.getMessage())) {
            throw new BadRequestException("A comment needs a message");
        }
        Comment comment = new Comment();
        comment.setTaskId(taskId);
        comment.setProcessInstanceId(processInstanceId);
        comment.setMessage(commentRequest.getMessage());
        comment.setCreated(new Date());
        // Only the author's id is stored; the author's details are looked up again each time the
        // comment is shown.
        comment.setCreatedBy(SecurityUtils.getCurrentUserId());
        return toRepresentation(commentRepository.save(comment));
    }

    /**
     * @param latestFirst newest first; else oldest first
     */
    protected ResultListDataRepresentation<CommentRepresentation> toResultList(List<Comment> comments, Boolean latestFirst) {
        List<CommentRepresentation> representations = comments.stream().map(this::toRepresentation).collect(Collectors.toList());
        // Only Boolean.TRUE reverses the list; null or false keep the repository's oldest-first
        // order.
        if (Boolean.TRUE.equals(latestFirst)) {
            // Reversing the ascending list gives newest first without another query.
            Collections.reverse(representations);
        }
        return new ResultListDataRepresentation<>(representations);
    }

    protected CommentRepresentation toRepresentation(Comment comment) {
        CommentRepresentation representation = new CommentRepresentation();
        representation.setId(comment.getId());
        representation.setMessage(comment.getMessage());
        representation.setCreated(comment.getCreated());
        // When no user has the stored id, createdBy is left unset instead of failing.
        userRepository.findById(comment.getCreatedBy()).ifPresent(user -> representation.setCreatedBy(new LightUserRepresentation(user)));
        return representation;
    }
}
