/*
 * Spring Data JPA repository of users that also takes Specification queries; it finds a user by
 * email ignoring case, and lists or counts users per tenant.
 */
package com.welvaren.repository.idm;

import com.welvaren.domain.idm.User;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

public interface UserRepository extends JpaRepository<User, Long>, JpaSpecificationExecutor<User> {

    User findByEmailIgnoreCase(String email);

    List<User> findByTenantId(Long tenantId);

    long countByTenantId(Long tenantId);
}
