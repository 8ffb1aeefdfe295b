/*
 * Spring Data JPA repository of runtime decision tables, using only inherited operations.
 */
package com.welvaren.repository.runtime;

import com.welvaren.domain.runtime.RuntimeDecisionTable;

import org.springframework.data.jpa.repository.JpaRepository;

public interface RuntimeDecisionTableRepository extends JpaRepository<RuntimeDecisionTable, Long> {
}
