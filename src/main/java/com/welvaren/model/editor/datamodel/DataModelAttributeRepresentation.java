/*
 * Plain bean for one attribute of a data model entity, filled by setters after the default
 * constructor; it sits in a DataModelEntityRepresentation's attribute list.
 */
package com.welvaren.model.editor.datamodel;

import com.welvaren.model.common.AbstractRepresentation;

/**
 * An attribute of an entity and the column it is stored in.
 */
public class DataModelAttributeRepresentation extends AbstractRepresentation {

    protected String name;
    protected String columnName;
    /**
     * Type is free text, and nothing here limits its values.
     */
    protected String type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
