/*
 * Bean for one entity in a definition's entities list: it names the table the entity maps to and
 * holds its attributes. All fields are set through setters after the default constructor.
 */
package com.welvaren.model.editor.datamodel;

import com.welvaren.model.common.AbstractRepresentation;

import java.util.List;

/**
 * An entity of a data model and the table it is stored in.
 */
public class DataModelEntityRepresentation extends AbstractRepresentation {

    protected String name;
    protected String tableName;
    /**
     * Null until set; the getter hands back the list itself rather than a copy, so changes made to
     * it show in this entity.
     */
    protected List<DataModelAttributeRepresentation> attributes;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public List<DataModelAttributeRepresentation> getAttributes() {
        return attributes;
    }

    public void setAttributes(List<DataModelAttributeRepresentation> attributes) {
        this.attributes = attributes;
    }
}
