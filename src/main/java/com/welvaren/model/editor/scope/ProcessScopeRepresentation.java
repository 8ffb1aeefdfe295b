/*
 * Result bean for one scope. It names the process model and element by the same pair of ids a
 * ProcessScopeIdentifierRepresentation carries. It also lists the forms, as
 * FormDefinitionRepresentation trees with their fields, and the variable names.
 */
package com.welvaren.model.editor.scope;

import com.welvaren.model.common.AbstractRepresentation;
import com.welvaren.model.editor.form.FormDefinitionRepresentation;

import java.util.List;

/**
 * What an element of a process can use: the forms filled in before it, with their fields, and the process variables.
 */
public class ProcessScopeRepresentation extends AbstractRepresentation {

    protected Long processModelId;
    protected String processActivityId;
    /**
     * Each form carries its id, name, fields and outcomes, so a caller can list the fields form by
     * form.
     */
    protected List<FormDefinitionRepresentation> forms;
    /**
     * Holds names only; no type or value goes with a variable here.
     */
    protected List<String> variables;

    public Long getProcessModelId() {
        return processModelId;
    }

    public void setProcessModelId(Long processModelId) {
        this.processModelId = processModelId;
    }

    public String getProcessActivityId() {
        return processActivityId;
    }

    public void setProcessActivityId(String processActivityId) {
        this.processActivityId = processActivityId;
    }

    public List<FormDefinitionRepresentation> getForms() {
        return forms;
    }

    public void setForms(List<FormDefinitionRepresentation> forms) {
        this.forms = forms;
    }

    public List<String> getVariables() {
        return variables;
    }

    public void setVariables(List<String> variables) {
        this.variables = variables;
    }
}
