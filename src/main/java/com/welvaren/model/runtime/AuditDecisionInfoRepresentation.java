/*
 * Holds a decision's applied rules and calculated values as two lists of model types. The class
 * extends nothing, and both lists stay null until set.
 */
package com.welvaren.model.runtime;

import java.util.List;

public class AuditDecisionInfoRepresentation {

    /**
     * Each rule in turn holds its own list of expressions, which makes this a two-level nesting.
     */
    protected List<AuditDecisionRuleInfoRepresentation> appliedRules;
    protected List<AuditCalculatedValueRepresentation> calculatedValues;

    public List<AuditDecisionRuleInfoRepresentation> getAppliedRules() {
        return appliedRules;
    }

    public void setAppliedRules(List<AuditDecisionRuleInfoRepresentation> appliedRules) {
        this.appliedRules = appliedRules;
    }

    public List<AuditCalculatedValueRepresentation> getCalculatedValues() {
        return calculatedValues;
    }

    public void setCalculatedValues(List<AuditCalculatedValueRepresentation> calculatedValues) {
        this.calculatedValues = calculatedValues;
    }
}
