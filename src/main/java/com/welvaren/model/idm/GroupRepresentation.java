/*
 * Extends the summary group form with capability entries and member and manager lists. The entity
 * constructor builds only the capabilities. Users and managers stay null until a caller fills them
 * through their setters.
 */
package com.welvaren.model.idm;

import com.welvaren.domain.idm.Group;

import java.util.List;
import java.util.stream.Collectors;

/**
 * The full form of a group: its capabilities, and its members and managers when asked for.
 */
public class GroupRepresentation extends LightGroupRepresentation {

    protected List<GroupCapabilityRepresentation> capabilities;
    protected List<LightUserRepresentation> users;
    protected List<LightUserRepresentation> managers;

    public GroupRepresentation() {
    }

    /**
     * The super call runs first and fills the shared group fields. Each of the group's
     * capabilities is then wrapped in a GroupCapabilityRepresentation and collected, in order,
     * into a new list. getCapabilities must not return null, or stream() throws
     * NullPointerException.
     */
    public GroupRepresentation(Group group) {
        super(group);
        this.capabilities = group.getCapabilities().stream().map(GroupCapabilityRepresentation::new).collect(Collectors.toList());
    }

    public List<GroupCapabilityRepresentation> getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(List<GroupCapabilityRepresentation> capabilities) {
        this.capabilities = capabilities;
    }

    public List<LightUserRepresentation> getUsers() {
        return users;
    }

    public void setUsers(List<LightUserRepresentation> users) {
        this.users = users;
    }

    public List<LightUserRepresentation> getManagers() {
        return managers;
    }

    public void setManagers(List<LightUserRepresentation> managers) {
        this.managers = managers;
    }
}
