/*
 * Records one form submission as mutable properties: which form, which task and process, who
 * submitted it and when, the chosen outcome, and the submitted values. No field is checked or
 * derived; each setter stores its argument as given.
 */
package com.welvaren.model.runtime;

import com.welvaren.model.common.AbstractRepresentation;
import com.welvaren.model.idm.LightUserRepresentation;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Date;

public class SubmittedFormRepresentation extends AbstractRepresentation {

    protected Long id;
    protected Long formId;
    protected String taskId;
    protected String processId;
    /**
     * A LightUserRepresentation object rather than an id; it is null until set.
     */
    protected LightUserRepresentation submittedBy;
    protected Date submitted;
    protected String outcome;
    /**
     * Kept as a Jackson JsonNode tree rather than a typed map, so its structure is whatever the
     * node holds; it is stored and returned by reference.
     */
    protected JsonNode values;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getFormId() {
        return formId;
    }

    public void setFormId(Long formId) {
        this.formId = formId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getProcessId() {
        return processId;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    public LightUserRepresentation getSubmittedBy() {
        return submittedBy;
    }

    public void setSubmittedBy(LightUserRepresentation submittedBy) {
        this.submittedBy = submittedBy;
    }

    public Date getSubmitted() {
        return submitted;
    }

    public void setSubmitted(Date submitted) {
        this.submitted = submitted;
    }

    public String getOutcome() {
        return outcome;
    }

    public void setOutcome(String outcome) {
        this.outcome = outcome;
    }

    public JsonNode getValues() {
        return values;
    }

    public void setValues(JsonNode values) {
        this.values = values;
    }
}
