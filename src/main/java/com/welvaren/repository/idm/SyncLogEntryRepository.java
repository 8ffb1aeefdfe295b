/*
 * Spring Data JPA repository of a tenant's sync log entries, newest first.
 */
package com.welvaren.repository.idm;

import com.welvaren.domain.idm.SyncLogEntry;

import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;

public interface SyncLogEntryRepository extends JpaRepository<SyncLogEntry, Long> {

    List<SyncLogEntry> findByTenantIdOrderByTimeStampDesc(Long tenantId);

    List<SyncLogEntry> findByTenantIdOrderByTimeStampDesc(Long tenantId, Pageable pageable);

    /**
     * Returns only the newest entry, or null when the tenant has none.
     */
    SyncLogEntry findFirstByTenantIdOrderByTimeStampDesc(Long tenantId);
}
