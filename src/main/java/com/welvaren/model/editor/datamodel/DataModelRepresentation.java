/*
 * Joins a model's common fields, taken by the parent ModelRepresentation constructor, with a data
 * model definition that is built separately and passed in.
 */
package com.welvaren.model.editor.datamodel;

import com.welvaren.domain.editor.AbstractModel;
import com.welvaren.model.editor.ModelRepresentation;

/**
 * A data model with its definition.
 */
public class DataModelRepresentation extends ModelRepresentation {

    protected DataModelDefinitionRepresentation dataModelDefinition;

    /**
     * Used for binding a request body; dataModelDefinition stays null until it is set.
     */
    public DataModelRepresentation() {
    }

    public DataModelRepresentation(AbstractModel model, DataModelDefinitionRepresentation dataModelDefinition) {
        super(model);
        this.dataModelDefinition = dataModelDefinition;
    }

    public DataModelDefinitionRepresentation getDataModelDefinition() {
        return dataModelDefinition;
    }

    public void setDataModelDefinition(DataModelDefinitionRepresentation dataModelDefinition) {
        this.dataModelDefinition = dataModelDefinition;
    }
}
