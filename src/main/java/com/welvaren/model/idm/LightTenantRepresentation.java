/*
 * Summary form of a tenant, holding only its id and name, either copied from a Tenant entity or
 * filled through setters after the no-argument constructor.
 */
package com.welvaren.model.idm;

import com.welvaren.domain.idm.Tenant;
import com.welvaren.model.common.AbstractRepresentation;

public class LightTenantRepresentation extends AbstractRepresentation {

    protected Long id;
    protected String name;

    public LightTenantRepresentation() {
    }

    /**
     * TenantRepresentation calls this first, so these two fields are set before its own.
     */
    public LightTenantRepresentation(Tenant tenant) {
        this.id = tenant.getId();
        this.name = tenant.getName();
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
}
