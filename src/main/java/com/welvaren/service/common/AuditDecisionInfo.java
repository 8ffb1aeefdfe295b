/*
 * Holds the applied rules and the calculated values of a process as two lists.
 */
package com.welvaren.service.common;

import java.util.ArrayList;
import java.util.List;

/**
 * The decisions of a process: the rules applied and the values calculated.
 */
public class AuditDecisionInfo {

    /**
     * Both lists start empty, so callers can add to them without a null check; the setters replace
     * the lists themselves.
     */
    protected List<AuditDecisionRuleInfo> appliedRules = new ArrayList<>();
    protected List<AuditCalculatedValue> calculatedValues = new ArrayList<>();

    public List<AuditDecisionRuleInfo> getAppliedRules() {
        return appliedRules;
    }

    public void setAppliedRules(List<AuditDecisionRuleInfo> appliedRules) {
        this.appliedRules = appliedRules;
    }

    public List<AuditCalculatedValue> getCalculatedValues() {
        return calculatedValues;
    }

    public void setCalculatedValues(List<AuditCalculatedValue> calculatedValues) {
        this.calculatedValues = calculatedValues;
    }
}
