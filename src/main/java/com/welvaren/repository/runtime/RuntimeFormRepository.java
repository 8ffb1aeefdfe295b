/*
 * Spring Data JPA repository of runtime forms, using only inherited operations.
 */
package com.welvaren.repository.runtime;

import com.welvaren.domain.runtime.RuntimeForm;

import org.springframework.data.jpa.repository.JpaRepository;

public interface RuntimeFormRepository extends JpaRepository<RuntimeForm, Long> {
}
