/*
 * Names a decision table that a process evaluated, by its decision key, along with the id and name
 * of the activity involved. All three are strings that stay null until set.
 */
package com.welvaren.model.runtime;

import com.welvaren.model.common.AbstractRepresentation;

/**
 * A decision table that a process evaluated.
 */
public class DecisionTaskRepresentation extends AbstractRepresentation {

    protected String activityId;
    protected String activityName;
    protected String decisionKey;

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getDecisionKey() {
        return decisionKey;
    }

    public void setDecisionKey(String decisionKey) {
        this.decisionKey = decisionKey;
    }
}
