/*
 * Spring Data JPA repository of endpoint configurations.
 */
package com.welvaren.repository.idm;

import com.welvaren.domain.idm.EndpointConfiguration;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface EndpointConfigurationRepository extends JpaRepository<EndpointConfiguration, Long> {

    List<EndpointConfiguration> findByTenantId(Long tenantId);

    /**
     * Returns an empty Optional when the name matches nothing; with several matches, no ordering
     * decides which one comes back.
     */
    Optional<EndpointConfiguration> findFirstByName(String name);
}
