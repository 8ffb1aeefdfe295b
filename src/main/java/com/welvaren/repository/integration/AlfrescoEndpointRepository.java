/*
 * Spring Data JPA repository of Alfresco endpoints, with a derived query for one tenant's
 * endpoints.
 */
package com.welvaren.repository.integration;

import com.welvaren.domain.integration.AlfrescoEndpoint;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface AlfrescoEndpointRepository extends JpaRepository<AlfrescoEndpoint, Long> {

    List<AlfrescoEndpoint> findByTenantId(Long tenantId);
}
