package com.welvaren.service.runtime.dto;

/**
 * The user to assign a task to, by id or email.
 */
public class AssigneeIdentifierRepresentation {

    /**
     * Holds the user id as text, whereas UserIdentifierRepresentation holds a Long.
     */
    protected String assignee;
    protected String email;

    public String getAssignee() {
        return assignee;
    }

    public void setAssignee(String assignee) {
        this.assignee = assignee;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
