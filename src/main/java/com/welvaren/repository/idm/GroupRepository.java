/*
 * Spring Data JPA repository of groups, listing a tenant's groups either all together or of one
 * type.
 */
package com.welvaren.repository.idm;

import com.welvaren.domain.idm.Group;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface GroupRepository extends JpaRepository<Group, Long> {

    List<Group> findByTenantId(Long tenantId);

    List<Group> findByTenantIdAndType(Long tenantId, Integer type);
}
