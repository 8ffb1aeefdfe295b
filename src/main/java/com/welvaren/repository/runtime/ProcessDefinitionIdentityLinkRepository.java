/*
 * Spring Data JPA repository of process definition identity links, using only inherited
 * operations.
 */
package com.welvaren.repository.runtime;

import com.welvaren.domain.runtime.ProcessDefinitionIdentityLink;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ProcessDefinitionIdentityLinkRepository extends JpaRepository<ProcessDefinitionIdentityLink, Long> {
}
