/*
 * Base bean for group views, copied field by field from a domain Group or filled through setters.
 * It is a concrete class, usable on its own or as a superclass.
 */
package com.welvaren.model.idm;

import com.welvaren.domain.idm.Group;
import com.welvaren.model.common.AbstractRepresentation;

/**
 * What every form of a group carries. Type 0 is a system group, 1 a functional group.
 */
public class AbstractGroupRepresentation extends AbstractRepresentation {

    protected Long id;
    protected String name;
    protected Long tenantId;
    /**
     * Integer rather than int, so a group with no type gives null instead of 0, which would read
     * as a system group.
     */
    protected Integer type;
    /**
     * Status is free text copied from the group.
     */
    protected String status;
    protected String externalId;

    public AbstractGroupRepresentation() {
    }

    /**
     * Copies all six fields; a null group throws NullPointerException.
     */
    public AbstractGroupRepresentation(Group group) {
        this.id = group.getId();
        this.name = group.getName();
        this.tenantId = group.getTenantId();
        this.type = group.getType();
        this.status = group.getStatus();
        this.externalId = group.getExternalId();
    }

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

    public Long getTenantId() {
        return tenantId;
    }

    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }
}
