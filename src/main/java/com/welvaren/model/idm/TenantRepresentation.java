/*
 * Full form of a tenant. It adds an active flag, a logo id and the created and last-update times
 * to the id and name held by LightTenantRepresentation.
 */
package com.welvaren.model.idm;

import com.welvaren.domain.idm.Tenant;

import java.util.Date;

public class TenantRepresentation extends LightTenantRepresentation {

    /**
     * A primitive, so an instance made with the no-argument constructor reads as inactive until
     * setActive is called.
     */
    protected boolean active;
    protected Long logoId;
    protected Date created;
    protected Date lastUpdate;

    public TenantRepresentation() {
    }

    /**
     * The super call fills id and name from the same entity before the four extra fields are
     * copied.
     */
    public TenantRepresentation(Tenant tenant) {
        super(tenant);
        this.active = tenant.isActive();
        this.logoId = tenant.getLogoId();
        this.created = tenant.getCreated();
        this.lastUpdate = tenant.getLastUpdate();
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public Long getLogoId() {
        return logoId;
    }

    public void setLogoId(Long logoId) {
        this.logoId = logoId;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Date getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }
}
