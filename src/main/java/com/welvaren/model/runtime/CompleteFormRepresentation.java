package com.welvaren.model.runtime;

/**
 * The values of a form's fields and the outcome its user chose.
 */
public class CompleteFormRepresentation extends SaveFormRepresentation {

    /**
     * May be null. The field values themselves come from SaveFormRepresentation.
     */
    protected String outcome;

    public String getOutcome() {
        return outcome;
    }

    public void setOutcome(String outcome) {
        this.outcome = outcome;
    }
}
