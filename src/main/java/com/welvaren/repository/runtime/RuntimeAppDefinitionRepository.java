/*
 * Spring Data JPA repository of runtime app definitions, listed per tenant or found by model and
 * tenant.
 */
package com.welvaren.repository.runtime;

import com.welvaren.domain.runtime.RuntimeAppDefinition;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface RuntimeAppDefinitionRepository extends JpaRepository<RuntimeAppDefinition, Long> {

    List<RuntimeAppDefinition> findByTenantId(Long tenantId);

    /**
     * Returns null when no definition matches.
     */
    RuntimeAppDefinition findByModelIdAndTenantId(Long modelId, Long tenantId);
}
