/*
 * Spring Data JPA repository of basic-auth endpoint entries, with a derived query that returns
 * those of one tenant.
 */
package com.welvaren.repository.idm;

import com.welvaren.domain.idm.EndpointBasicAuth;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface EndpointBasicAuthRepository extends JpaRepository<EndpointBasicAuth, Long> {

    List<EndpointBasicAuth> findByTenantId(Long tenantId);
}
