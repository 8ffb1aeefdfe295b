/*
 * Stores one key-value setting of a tenant as a row of idm_tenant_config, with the tenant held by
 * id rather than by a mapped relation.
 */
package com.welvaren.domain.idm;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A setting of one tenant, such as its password rules, that overrides the program's default.
 */
@Entity
@Table(name = "idm_tenant_config")
public class TenantConfigProperty {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long tenantId;

    /**
     * The column is named property_key rather than after the field, so SQL written against the
     * table must use that name; the same holds for property_value.
     */
    @Column(name = "property_key")
    private String key;

    /**
     * The value is a plain string, so any number or flag a setting holds must be parsed by whoever
     * reads it.
     */
    @Column(name = "property_value")
    private String value;

    public Long getId() {
        return id;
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
