package com.welvaren.repository.idm;

import com.welvaren.domain.idm.Group;

import org.springframework.data.jpa.repository.JpaRepository;

public interface GroupRepository extends JpaRepository<Group, Long> {
}
