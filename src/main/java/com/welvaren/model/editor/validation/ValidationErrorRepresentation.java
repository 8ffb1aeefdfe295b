/*
 * The three strings are set once by the constructor and exposed only through getters, so an
 * instance does not change after it is built.
 */
package com.welvaren.model.editor.validation;

import com.welvaren.model.common.AbstractRepresentation;

/**
 * Something that keeps a model from running, and the element it is about.
 */
public class ValidationErrorRepresentation extends AbstractRepresentation {

    protected String activityId;
    protected String activityName;
    protected String problem;

    /**
     * Takes the values as given, and any of them may be null.
     */
    public ValidationErrorRepresentation(String activityId, String activityName, String problem) {
        this.activityId = activityId;
        this.activityName = activityName;
        this.problem = problem;
    }

    public String getActivityId() {
        return activityId;
    }

    public String getActivityName() {
        return activityName;
    }

    public String getProblem() {
        return problem;
    }
}
