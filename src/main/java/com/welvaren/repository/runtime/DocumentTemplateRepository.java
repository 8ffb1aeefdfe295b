/*
 * Spring Data JPA repository of document templates, using only inherited operations.
 */
package com.welvaren.repository.runtime;

import com.welvaren.domain.runtime.DocumentTemplate;

import org.springframework.data.jpa.repository.JpaRepository;

public interface DocumentTemplateRepository extends JpaRepository<DocumentTemplate, Long> {
}
