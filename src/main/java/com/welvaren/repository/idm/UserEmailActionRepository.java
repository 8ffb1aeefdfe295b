/*
 * Spring Data JPA repository of user email actions, found by token, or null when no token matches.
 */
package com.welvaren.repository.idm;

import com.welvaren.domain.idm.UserEmailAction;

import org.springframework.data.jpa.repository.JpaRepository;

public interface UserEmailActionRepository extends JpaRepository<UserEmailAction, Long> {

    UserEmailAction findByToken(String token);
}
