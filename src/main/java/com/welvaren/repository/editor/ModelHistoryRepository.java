/*
 * Spring Data JPA repository of model history rows; its one query lists a model's versions,
 * highest first.
 */
package com.welvaren.repository.editor;

import com.welvaren.domain.editor.ModelHistory;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ModelHistoryRepository extends JpaRepository<ModelHistory, Long> {

    List<ModelHistory> findByModelIdOrderByVersionDesc(Long modelId);
}
