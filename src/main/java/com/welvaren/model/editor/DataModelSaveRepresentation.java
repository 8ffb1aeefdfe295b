/*
 * Request body to save a data model: the model itself, whether to save it as a new version, and a
 * comment for that save.
 */
package com.welvaren.model.editor;

import com.welvaren.model.common.AbstractRepresentation;
import com.welvaren.model.editor.datamodel.DataModelRepresentation;

public class DataModelSaveRepresentation extends AbstractRepresentation {

    protected DataModelRepresentation dataModelRepresentation;
    /**
     * A primitive boolean, so it is false when the request leaves it out.
     */
    protected boolean newVersion;
    protected String comment;

    public DataModelRepresentation getDataModelRepresentation() {
        return dataModelRepresentation;
    }

    public void setDataModelRepresentation(DataModelRepresentation dataModelRepresentation) {
        this.dataModelRepresentation = dataModelRepresentation;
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
