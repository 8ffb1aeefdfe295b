/*
 * Holds one name and value pair, both strings, for the calculated values of AuditDecisionInfo.
 */
package com.welvaren.service.common;

/**
 * A value that a decision table calculated.
 */
public class AuditCalculatedValue {

    protected String name;
    protected String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
