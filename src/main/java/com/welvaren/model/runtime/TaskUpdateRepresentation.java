/*
 * Carries the editable fields of a task update as three nullable strings, with no checks.
 */
package com.welvaren.model.runtime;

import com.welvaren.model.common.AbstractRepresentation;

/**
 * What an update changes: the name, description and due date (ISO 8601).
 */
public class TaskUpdateRepresentation extends AbstractRepresentation {

    protected String name;
    protected String description;
    /**
     * A String rather than a Date, so turning the ISO 8601 text into a date is left to the code
     * that applies the update.
     */
    protected String dueDate;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }
}
