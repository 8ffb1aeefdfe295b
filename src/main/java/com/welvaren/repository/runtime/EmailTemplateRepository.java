/*
 * Spring Data JPA repository of email templates, using only inherited operations.
 */
package com.welvaren.repository.runtime;

import com.welvaren.domain.runtime.EmailTemplate;

import org.springframework.data.jpa.repository.JpaRepository;

public interface EmailTemplateRepository extends JpaRepository<EmailTemplate, Long> {
}
