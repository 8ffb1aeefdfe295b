/*
 * Spring Data JPA repository of tenants, using only inherited operations.
 */
package com.welvaren.repository.idm;

import com.welvaren.domain.idm.Tenant;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TenantRepository extends JpaRepository<Tenant, Long> {
}
