/*
 * Records one directory-sync run as a row of idm_sync_log_entry: the tenant id, a type string, the
 * time and the whole log text, which goes in a large-object column.
 */
package com.welvaren.domain.idm;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

/**
 * One run of a directory sync into a tenant, with the log of what it did.
 */
@Entity
@Table(name = "idm_sync_log_entry")
public class SyncLogEntry {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * The tenant is held by its id as a plain value, not as a mapped relation to Tenant.
     */
    private Long tenantId;
    private String type;
    private Date timeStamp;

    @Lob
    private String logFile;

    public SyncLogEntry() {
    }

    /**
     * Sets every field but id, which the database assigns on insert.
     */
    public SyncLogEntry(Long tenantId, String type, Date timeStamp, String logFile) {
        this.tenantId = tenantId;
        this.type = type;
        this.timeStamp = timeStamp;
        this.logFile = logFile;
    }

    public Long getId() {
        return id;
    }

    public Long getTenantId() {
        return tenantId;
    }

    public String getType() {
        return type;
    }

    public Date getTimeStamp() {
        return timeStamp;
    }

    public String getLogFile() {
        return logFile;
    }
}
