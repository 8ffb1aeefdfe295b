/*
 * Spring Data JPA repository of runtime app deployments, looked up by app, deployment id or DMN
 * deployment id.
 */
package com.welvaren.repository.runtime;

import com.welvaren.domain.runtime.RuntimeAppDeployment;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.data.jpa.repository.JpaRepository;

public interface RuntimeAppDeploymentRepository extends JpaRepository<RuntimeAppDeployment, Long> {

    List<RuntimeAppDeployment> findByAppDefinitionIdOrderByCreatedDesc(Long appDefinitionId);

    /** The engine deployment ids of a runtime app's deployments. */
    default Set<String> findDeploymentIdsByAppDefinitionId(Long appDefinitionId) {
        // Reuses the newest-first query, but the set drops that order and counts a repeated id
        // once; an app without deployments yields an empty set.
        return findByAppDefinitionIdOrderByCreatedDesc(appDefinitionId).stream().map(RuntimeAppDeployment::getDeploymentId).collect(Collectors.toSet());
    }

    RuntimeAppDeployment findByDeploymentId(String deploymentId);

    RuntimeAppDeployment findByDmnDeploymentId(Long dmnDeploymentId);
}
