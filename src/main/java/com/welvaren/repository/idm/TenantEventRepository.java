/*
 * Spring Data JPA repository of tenant events, listed newest first per tenant or deleted per
 * tenant.
 */
package com.welvaren.repository.idm;

import com.welvaren.domain.idm.TenantEvent;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TenantEventRepository extends JpaRepository<TenantEvent, Long> {

    List<TenantEvent> findByTenantIdOrderByEventTimeDesc(Long tenantId);

    void deleteByTenantId(Long tenantId);
}
