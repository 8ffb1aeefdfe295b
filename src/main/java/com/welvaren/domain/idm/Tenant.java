/*
 * Persists a tenant as a row of idm_tenant: its name, an active flag, the id of its logo picture,
 * and creation and last-update times, with a database-generated key.
 */
package com.welvaren.domain.idm;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "idm_tenant")
public class Tenant {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String name;
    /**
     * A primitive boolean, so a newly built tenant starts inactive until setActive(true) is
     * called.
     */
    private boolean active;
    /**
     * Refers to a Picture by id only, so the logo is not loaded along with the tenant.
     */
    private Long logoId;
    /**
     * Neither created nor lastUpdate is filled by this class; callers must set both.
     */
    private Date created;
    private Date lastUpdate;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
