/*
 * Read-only view of a group capability, with its id and name copied once from the domain object
 * and exposed only through getters; a null capability throws NullPointerException.
 */
package com.welvaren.model.idm;

import com.welvaren.domain.idm.GroupCapability;
import com.welvaren.model.common.AbstractRepresentation;

/**
 * A capability held by a group; its id removes it.
 */
public class GroupCapabilityRepresentation extends AbstractRepresentation {

    protected Long id;
    protected String name;

    public GroupCapabilityRepresentation(GroupCapability capability) {
        this.id = capability.getId();
        this.name = capability.getName();
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
