/*
 * Spring Data JPA repository of user accounts, found by service id, owner id or both.
 */
package com.welvaren.repository.idm;

import com.welvaren.domain.idm.UserAccount;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface UserAccountRepository extends JpaRepository<UserAccount, Long> {

    /**
     * Returns null when the owner has no account for that service.
     */
    UserAccount findByServiceIdAndOwnerId(String serviceId, Long ownerId);

    List<UserAccount> findByOwnerId(Long ownerId);

    List<UserAccount> findByServiceId(String serviceId);
}
