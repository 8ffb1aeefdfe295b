package com.welvaren.model.editor.form;

import com.welvaren.model.common.AbstractRepresentation;

import java.util.List;

/**
 * A form: the JSON of a form model, with the model's id and name; its outcomes are the buttons that complete it.
 */
public class FormDefinitionRepresentation extends AbstractRepresentation {

    /**
     * id and name belong to the form model; fields and outcomes come from its JSON.
     */
    protected Long id;
    protected String name;
    protected List<FormFieldRepresentation> fields;
    /**
     * Outcomes reuse OptionRepresentation: each button has an id and a name, like an option of a
     * field.
     */
    protected List<OptionRepresentation> outcomes;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<FormFieldRepresentation> getFields() {
        return fields;
    }

    public void setFields(List<FormFieldRepresentation> fields) {
        this.fields = fields;
    }

    public List<OptionRepresentation> getOutcomes() {
        return outcomes;
    }

    public void setOutcomes(List<OptionRepresentation> outcomes) {
        this.outcomes = outcomes;
    }
}
