/*
 * Spring Data JPA repository of models, queried by tenant and model type together, or by reference
 * id.
 */
package com.welvaren.repository.editor;

import com.welvaren.domain.editor.Model;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ModelRepository extends JpaRepository<Model, Long> {

    List<Model> findByTenantIdAndModelType(Long tenantId, Integer modelType);

    List<Model> findByReferenceId(Long referenceId);
}
