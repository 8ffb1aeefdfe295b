/*
 * Records one change to a tenant as a row of idm_tenant_event: the tenant and the acting user by
 * id, a type string, free-form extra information and the time.
 */
package com.welvaren.domain.idm;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A change to a tenant: what happened, when, and who did it.
 */
@Entity
@Table(name = "idm_tenant_event")
public class TenantEvent {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long tenantId;
    private Date eventTime;
    private String type;
    private Long userId;
    private String extraInfo;

    /**
     * Needed by JPA to build the entity when loading it; leaves every field null.
     */
    public TenantEvent() {
    }

    /**
     * Stamps eventTime with the current time here, so the event's time is when the object was
     * made, not when it was saved.
     */
    public TenantEvent(Long tenantId, String type, Long userId, String extraInfo) {
        this.tenantId = tenantId;
        this.eventTime = new Date();
        this.type = type;
        this.userId = userId;
        this.extraInfo = extraInfo;
    }

    public Long getId() {
        return id;
    }

    public Long getTenantId() {
        return tenantId;
    }

    public Date getEventTime() {
        return eventTime;
    }

    public String getType() {
        return type;
    }

    public Long getUserId() {
        return userId;
    }

    public String getExtraInfo() {
        return extraInfo;
    }
}
