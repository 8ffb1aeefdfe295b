/*
 * Response body after saving or publishing an app definition. It carries either the resulting
 * definition, or an error flag with a message and a list of validation errors.
 */
package com.welvaren.model.editor;

import com.welvaren.model.common.AbstractRepresentation;
import com.welvaren.model.editor.validation.ValidationErrorRepresentation;

import java.util.List;

/**
 * The saved or published app definition, or why it could not be published.
 */
public class AppDefinitionUpdateResultRepresentation extends AbstractRepresentation {

    protected AppDefinitionRepresentation appDefinition;
    /**
     * A primitive boolean, so it reads false unless set. The other fields are filled only as far
     * as the caller fills them, so check this flag before reading the definition.
     */
    protected boolean error;
    protected String message;
    /**
     * Stays null rather than empty when no errors were set.
     */
    protected List<ValidationErrorRepresentation> errors;

    public AppDefinitionRepresentation getAppDefinition() {
        return appDefinition;
    }

    public void setAppDefinition(AppDefinitionRepresentation appDefinition) {
        this.appDefinition = appDefinition;
    }

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<ValidationErrorRepresentation> getErrors() {
        return errors;
    }

    public void setErrors(List<ValidationErrorRepresentation> errors) {
        this.errors = errors;
    }
}
