/*
 * Spring Data JPA repository of persistent tokens, keyed by String and found by user email
 * regardless of letter case.
 */
package com.welvaren.repository.idm;

import com.welvaren.domain.idm.PersistentToken;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface PersistentTokenRepository extends JpaRepository<PersistentToken, String> {

    List<PersistentToken> findByUserEmailIgnoreCase(String email);
}
