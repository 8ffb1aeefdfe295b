/*
 * Request body to save a decision table: the table itself, whether to store the save as a new
 * version, and a comment for it.
 */
package com.welvaren.model.editor;

import com.welvaren.model.common.AbstractRepresentation;
import com.welvaren.model.editor.decisiontable.DecisionTableRepresentation;

public class DecisionTableSaveRepresentation extends AbstractRepresentation {

    protected DecisionTableRepresentation decisionTableRepresentation;
    /**
     * A primitive boolean, so a request without it reads as false and no new version is asked for.
     */
    protected boolean newVersion;
    protected String comment;

    public DecisionTableRepresentation getDecisionTableRepresentation() {
        return decisionTableRepresentation;
    }

    public void setDecisionTableRepresentation(DecisionTableRepresentation decisionTableRepresentation) {
        this.decisionTableRepresentation = decisionTableRepresentation;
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
