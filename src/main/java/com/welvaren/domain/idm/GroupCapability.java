/*
 * Maps one named capability granted to a group onto a row of idm_group_capability, with a
 * database-generated key and a many-to-one link to its Group.
 */
package com.welvaren.domain.idm;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * A capability, such as tenant-mgmt, granted to a group.
 */
@Entity
@Table(name = "idm_group_capability")
public class GroupCapability {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String name;

    @ManyToOne
    private Group group;

    public GroupCapability() {
    }

    /**
     * Leaves id null; the database assigns it when the row is inserted, because the key uses
     * identity generation.
     */
    public GroupCapability(Group group, String name) {
        this.group = group;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Group getGroup() {
        return group;
    }
}
