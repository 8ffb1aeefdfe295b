/*
 * Spring Data JPA repository of submitted forms, using only inherited operations.
 */
package com.welvaren.repository.runtime;

import com.welvaren.domain.runtime.SubmittedForm;

import org.springframework.data.jpa.repository.JpaRepository;

public interface SubmittedFormRepository extends JpaRepository<SubmittedForm, Long> {
}
