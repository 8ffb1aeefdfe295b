/*
 * Stores one comment as a row of runtime_comment: its message, the task id or process instance id
 * it belongs to, the creation time and the creating user's id.
 */
package com.welvaren.domain.runtime;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A comment on a task or on a process instance.
 */
@Entity
@Table(name = "runtime_comment")
public class Comment {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Both targets are nullable strings and this class does not require exactly one to be set, so
     * a comment may carry a task id, a process instance id, or both.
     */
    private String taskId;
    private String processInstanceId;
    private String message;
    private Date created;
    /**
     * The author is held as a user id number, not as a mapped User.
     */
    private Long createdBy;

    public Long getId() {
        return id;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getProcessInstanceId() {
        return processInstanceId;
    }

    public void setProcessInstanceId(String processInstanceId) {
        this.processInstanceId = processInstanceId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Long getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(Long createdBy) {
        this.createdBy = createdBy;
    }
}
