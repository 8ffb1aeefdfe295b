package com.welvaren.model.editor;

import com.welvaren.model.common.AbstractRepresentation;

/**
 * An app definition to save: the models it names are held at their current versions; publish publishes it too.
 */
public class AppDefinitionSaveRepresentation extends AbstractRepresentation {

    protected AppDefinitionRepresentation appDefinition;
    /**
     * Primitive, so a body without the flag reads as false and only saves.
     */
    protected boolean publish;
    /**
     * Null when the body leaves it out.
     */
    protected String comment;

    public AppDefinitionRepresentation getAppDefinition() {
        return appDefinition;
    }

    public void setAppDefinition(AppDefinitionRepresentation appDefinition) {
        this.appDefinition = appDefinition;
    }

    public boolean isPublish() {
        return publish;
    }

    public void setPublish(boolean publish) {
        this.publish = publish;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
