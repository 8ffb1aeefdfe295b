/*
 * Full form of a user that adds company, status, type, tenant, timestamps, groups and capability
 * names to the fields of AbstractUserRepresentation. The entity constructor fills all of these
 * except tenantName and password, which callers set separately.
 */
package com.welvaren.model.idm;

import com.welvaren.domain.idm.User;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The full form of a user, with their groups and capabilities. The password is only read, on creation.
 */
public class UserRepresentation extends AbstractUserRepresentation {

    protected String company;
    protected String status;
    protected String type;
    protected Long tenantId;
    /**
     * Not set by the entity constructor; it stays null unless a caller sets it.
     */
    protected String tenantName;
    protected Date created;
    protected Date lastUpdate;
    protected List<LightGroupRepresentation> groups;
    protected List<String> capabilities;

    /**
     * With WRITE_ONLY access, Jackson reads the password from incoming JSON but leaves it out when
     * serializing, so responses never carry it. The getter still returns it to Java code.
     */
    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    protected String password;

    public UserRepresentation() {
    }

    /**
     * The super call fills the shared user fields first. Each group becomes a
     * LightGroupRepresentation in a new list, in the user's order; getGroups must not return null,
     * or stream() throws NullPointerException. Capabilities take whatever list
     * user.capabilityNames() returns.
     */
    public UserRepresentation(User user) {
        super(user);
        this.company = user.getCompany();
        this.status = user.getStatus();
        this.type = user.getType();
        this.tenantId = user.getTenantId();
        this.created = user.getCreated();
        this.lastUpdate = user.getLastUpdate();
        this.groups = user.getGroups().stream().map(LightGroupRepresentation::new).collect(Collectors.toList());
        this.capabilities = user.capabilityNames();
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getTenantId() {
        return tenantId;
    }

    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }

    public String getTenantName() {
        return tenantName;
    }

    public void setTenantName(String tenantName) {
        this.tenantName = tenantName;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Date getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public List<LightGroupRepresentation> getGroups() {
        return groups;
    }

    public void setGroups(List<LightGroupRepresentation> groups) {
        this.groups = groups;
    }

    public List<String> getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(List<String> capabilities) {
        this.capabilities = capabilities;
    }
}
