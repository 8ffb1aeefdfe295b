package com.welvaren.service.idm;

import com.welvaren.domain.idm.SyncLogEntry;
import com.welvaren.repository.idm.SyncLogEntryRepository;
import com.welvaren.security.SecurityUtils;
import com.welvaren.service.exception.NotFoundException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;

/**
 * The directory syncs of a tenant (by default the current user's), newest first. A tenant the
 * current user does not manage has none to show.
 */
@Service
public class IdmSyncLogEntryService {

    @Autowired
    protected SyncLogEntryRepository syncLogEntryRepository;

    /**
     * @return null when the current user does not manage the tenant
     */
    public List<SyncLogEntry> getAllSyncLogEntries(Long tenantId) {
        Long manageableTenantId = getManageableTenantId(tenantId);
        // Returns null rather than an empty list when the tenant is not manageable, so callers
        // must tell the two apart.
        return manageableTenantId != null ? syncLogEntryRepository.findByTenantIdOrderByTimeStampDesc(manageableTenantId) : null;
    }

    /**
     * @return null when the current user does not manage the tenant
     */
    public List<SyncLogEntry> getSyncLogEntriesPage(Long tenantId, int page, int size) {
        Long manageableTenantId = getManageableTenantId(tenantId);
        return manageableTenantId != null
                ? syncLogEntryRepository.findByTenantIdOrderByTimeStampDesc(manageableTenantId, PageRequest.of(page, size)) : null;
    }

    public InputStream getLogFile(Long syncLogEntryId) {
        SyncLogEntry entry = syncLogEntryRepository.findById(syncLogEntryId).orElse(null);
        // A missing entry and another tenant's entry give the same NotFoundException, so the
        // answer does not tell whether the id exists.
        if (entry == null || !SecurityUtils.currentUserCanManageTenant(entry.getTenantId())) {
            throw new NotFoundException("No sync log entry found with id " + syncLogEntryId);
        }
        // The log text is returned as its UTF-8 bytes.
        return new ByteArrayInputStream(entry.getLogFile().getBytes(StandardCharsets.UTF_8));
    }

    protected Long getManageableTenantId(Long tenantId) {
        // With no tenant given, the current user's own tenant is used.
        Long id = tenantId != null ? tenantId : SecurityUtils.getCurrentUserObject().getTenantId();
        return SecurityUtils.currentUserCanManageTenant(id) ? id : null;
    }
}
