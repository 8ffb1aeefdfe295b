/*
 * Request body to save a form: the form itself, whether to store the save as a new version, and a
 * comment for it.
 */
package com.welvaren.model.editor;

import com.welvaren.model.common.AbstractRepresentation;
import com.welvaren.model.editor.form.FormRepresentation;

public class FormSaveRepresentation extends AbstractRepresentation {

    protected FormRepresentation formRepresentation;
    /**
     * A primitive boolean, so it is false when the request leaves it out.
     */
    protected boolean newVersion;
    protected String comment;

    public FormRepresentation getFormRepresentation() {
        return formRepresentation;
    }

    public void setFormRepresentation(FormRepresentation formRepresentation) {
        this.formRepresentation = formRepresentation;
    }

    public boolean isNewVersion() {
        return newVersion;
    }

    public void setNewVersion(boolean newVersion) {
        this.newVersion = newVersion;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
