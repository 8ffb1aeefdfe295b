/*
 * Spring Data JPA repository of model comments, with derived queries that list one model's
 * comments by creation time, ascending or descending.
 */
package com.welvaren.repository.editor;

import com.welvaren.domain.editor.ModelComment;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ModelCommentRepository extends JpaRepository<ModelComment, Long> {

    List<ModelComment> findByModelIdOrderByCreatedAsc(Long modelId);

    List<ModelComment> findByModelIdOrderByCreatedDesc(Long modelId);
}
