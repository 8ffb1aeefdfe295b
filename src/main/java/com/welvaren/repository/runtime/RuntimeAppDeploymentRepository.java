package com.welvaren.repository.runtime;

import com.welvaren.domain.runtime.RuntimeAppDeployment;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface RuntimeAppDeploymentRepository extends JpaRepository<RuntimeAppDeployment, Long> {

    List<RuntimeAppDeployment> findByAppDefinitionIdOrderByCreatedDesc(Long appDefinitionId);

    RuntimeAppDeployment findByDeploymentId(String deploymentId);

    RuntimeAppDeployment findByDmnDeploymentId(Long dmnDeploymentId);
}
