/*
 * Bean for a whole data model definition: its id and name, the data source it maps to, and the
 * entities. Each entity holds its own attributes, so the tree runs from definition to entity to
 * attribute.
 */
package com.welvaren.model.editor.datamodel;

import com.welvaren.model.common.AbstractRepresentation;

import java.util.List;

/**
 * The entities of a data model, stored in the tables of a data source.
 */
public class DataModelDefinitionRepresentation extends AbstractRepresentation {

    protected Long id;
    protected String name;
    /**
     * Refers to a data source by id only; the source itself is not held here.
     */
    protected Long dataSourceId;
    protected List<DataModelEntityRepresentation> entities;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getDataSourceId() {
        return dataSourceId;
    }

    public void setDataSourceId(Long dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    public List<DataModelEntityRepresentation> getEntities() {
        return entities;
    }

    public void setEntities(List<DataModelEntityRepresentation> entities) {
        this.entities = entities;
    }
}
