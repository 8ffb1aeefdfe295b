/*
 * Request body for saving a step model: its name, description and step JSON, plus whether the save
 * starts a new version and a comment to go with it.
 */
package com.welvaren.model.editor.kickstart;

import com.welvaren.model.common.AbstractRepresentation;
import com.fasterxml.jackson.databind.JsonNode;

public class KickstartModelSaveRepresentation extends AbstractRepresentation {

    protected String name;
    protected String description;
    /**
     * Raw JSON tree kept as sent; the shape of the steps is not checked here.
     */
    protected JsonNode json;
    /**
     * Primitive, so an absent flag reads as false.
     */
    protected boolean newVersion;
    protected String comment;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public JsonNode getJson() {
        return json;
    }

    public void setJson(JsonNode json) {
        this.json = json;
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
