/*
 * Spring Data JPA repository of user filters, listing one user's filters of a given type by filter
 * index.
 */
package com.welvaren.repository.runtime;

import com.welvaren.domain.runtime.UserFilter;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface UserFilterRepository extends JpaRepository<UserFilter, Long> {

    List<UserFilter> findByUserIdAndTypeOrderByFilterIndex(Long userId, String type);
}
