/*
 * Persists one submission of form values as a JPA entity on the runtime_submitted_form table. It
 * links to a RuntimeForm by plain id and to a task or a process instance by engine id strings.
 */
package com.welvaren.domain.runtime;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

/**
 * The values of a form as a user submitted it, for a task or to start a process.
 */
@Entity
@Table(name = "runtime_submitted_form")
public class SubmittedForm {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Id of the RuntimeForm that was filled in, kept as a plain number rather than a relation.
     */
    private Long formId;
    /**
     * Engine ids are strings, unlike the Long ids of this application's own entities. Either may
     * be null, since nothing here requires one.
     */
    private String taskId;
    private String processInstanceId;
    private Long submittedBy;
    private Date submitted;
    /**
     * Free text; this class enforces no set of allowed outcomes.
     */
    private String outcome;

    /**
     * All field values as one JSON text in a large-object column.
     */
    @Lob
    private String valuesJson;

    public Long getId() {
        return id;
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

    public String getProcessInstanceId() {
        return processInstanceId;
    }

    public void setProcessInstanceId(String processInstanceId) {
        this.processInstanceId = processInstanceId;
    }

    public Long getSubmittedBy() {
        return submittedBy;
    }

    public void setSubmittedBy(Long submittedBy) {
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

    public String getValuesJson() {
        return valuesJson;
    }

    public void setValuesJson(String valuesJson) {
        this.valuesJson = valuesJson;
    }
}
