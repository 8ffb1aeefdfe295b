/*
 * Spring Data JPA repository of related content, using only inherited operations.
 */
package com.welvaren.repository.runtime;

import com.welvaren.domain.runtime.RelatedContent;

import org.springframework.data.jpa.repository.JpaRepository;

public interface RelatedContentRepository extends JpaRepository<RelatedContent, Long> {
}
