package com.welvaren.api.idm;

/**
 * Copies users and groups from an outside identity source into the program, in the background.
 */
public interface ExternalIdmSourceSyncService {

    /**
     * Reads every entry of the source.
     *
     * @param tenantId the tenant to sync into, or null for every tenant
     */
    void asyncExecuteFullSynchronization(Long tenantId);

    /**
     * Reads only the entries changed since the tenant's last sync.
     *
     * @param tenantId the tenant to sync into, or null for every tenant
     */
    void asyncExecuteDifferentialSynchronization(Long tenantId);
}
