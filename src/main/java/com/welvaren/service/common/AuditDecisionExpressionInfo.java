/*
 * Holds a variable, its type and its value as three strings, one object per expression of
 * AuditDecisionRuleInfo, with only getters and setters.
 */
package com.welvaren.service.common;

/**
 * A condition of an applied rule of a decision table.
 */
public class AuditDecisionExpressionInfo {

    protected String variable;
    protected String type;
    protected String value;

    public String getVariable() {
        return variable;
    }

    public void setVariable(String variable) {
        this.variable = variable;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
