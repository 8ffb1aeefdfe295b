package com.welvaren.model.runtime;

import com.welvaren.model.common.AbstractRepresentation;

/**
 * A user or a group tied to a process instance or a task, and how (e.g. participant, candidate).
 */
public class IdentityLinkRepresentation extends AbstractRepresentation {

    /**
     * The user and group fields are independent, so nothing here stops both, or neither, from
     * being set. The type field is a free string.
     */
    protected String user;
    protected String group;
    protected String type;

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
