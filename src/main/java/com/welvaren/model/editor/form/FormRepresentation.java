/*
 * Pairs a form model's common fields, copied by the parent constructor, with its form definition.
 * The no-argument constructor supports request binding and leaves the definition null.
 */
package com.welvaren.model.editor.form;

import com.welvaren.domain.editor.AbstractModel;
import com.welvaren.model.editor.ModelRepresentation;

/**
 * A form model with its definition.
 */
public class FormRepresentation extends ModelRepresentation {

    protected FormDefinitionRepresentation formDefinition;

    public FormRepresentation() {
    }

    public FormRepresentation(AbstractModel model, FormDefinitionRepresentation formDefinition) {
        super(model);
        this.formDefinition = formDefinition;
    }

    public FormDefinitionRepresentation getFormDefinition() {
        return formDefinition;
    }

    public void setFormDefinition(FormDefinitionRepresentation formDefinition) {
        this.formDefinition = formDefinition;
    }
}
