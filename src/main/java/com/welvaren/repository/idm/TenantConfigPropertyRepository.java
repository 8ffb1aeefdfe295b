/*
 * Spring Data JPA repository of per-tenant config properties: list them, look one up by key, or
 * delete all of a tenant's.
 */
package com.welvaren.repository.idm;

import com.welvaren.domain.idm.TenantConfigProperty;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TenantConfigPropertyRepository extends JpaRepository<TenantConfigProperty, Long> {

    List<TenantConfigProperty> findByTenantId(Long tenantId);

    /**
     * Returns null when the tenant has no property with that key.
     */
    TenantConfigProperty findByTenantIdAndKey(Long tenantId, String key);

    void deleteByTenantId(Long tenantId);
}
