/*
 * Persists a deployed app as a JPA entity on the runtime_app_definition table. It has plain fields
 * with getters and setters and no logic of its own, so every rule about which values get filled
 * lies with the code that builds and saves it.
 */
package com.welvaren.domain.runtime;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * An app deployed for the users of a tenant: an app definition model in use at run time.
 */
@Entity
@Table(name = "runtime_app_definition")
public class RuntimeAppDefinition {

    /**
     * The database identity column fills this on insert, so it stays null on a new instance until
     * JPA persists it; there is no setter.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String name;
    private String description;
    /**
     * Id of the editor model this app comes from. It is a plain number, not a JPA relation, so
     * nothing here checks that the model exists.
     */
    private Long modelId;
    private String icon;
    private String theme;
    /**
     * Boxed Long, so it may be null; this class never requires a tenant.
     */
    private Long tenantId;
    private Long createdBy;
    private Date created;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public Long getTenantId() {
        return tenantId;
    }

    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }

    public Long getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(Long createdBy) {
        this.createdBy = createdBy;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }
}
