/*
 * Represents one key-value configuration setting of a tenant, identified by its own id and tied to
 * a tenant through tenantId. It is built either empty for setters to fill, or by copying all four
 * fields from a TenantConfigProperty entity.
 */
package com.welvaren.model.idm;

import com.welvaren.domain.idm.TenantConfigProperty;
import com.welvaren.model.common.AbstractRepresentation;

public class TenantConfigPropertyRepresentation extends AbstractRepresentation {

    protected Long id;
    protected Long tenantId;
    protected String key;
    protected String value;

    public TenantConfigPropertyRepresentation() {
    }

    /**
     * Copies the entity's four fields one to one, so a null from any of its getters stays null
     * here.
     */
    public TenantConfigPropertyRepresentation(TenantConfigProperty property) {
        this.id = property.getId();
        this.tenantId = property.getTenantId();
        this.key = property.getKey();
        this.value = property.getValue();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getTenantId() {
        return tenantId;
    }

    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
