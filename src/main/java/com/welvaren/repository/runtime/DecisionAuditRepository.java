/*
 * Spring Data JPA repository of decision audits, using only inherited operations.
 */
package com.welvaren.repository.runtime;

import com.welvaren.domain.runtime.DecisionAudit;

import org.springframework.data.jpa.repository.JpaRepository;

public interface DecisionAuditRepository extends JpaRepository<DecisionAudit, Long> {
}
