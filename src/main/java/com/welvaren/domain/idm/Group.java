/*
 * Stores a group of a tenant with its capabilities, members, managers and related groups.
 * Capabilities are owned by the group and are saved and removed with it. Members and managers are
 * links to users kept in two separate join tables. Related groups map each other group, keyed in
 * related_group_id, to a relation-type string, so a group appears at most once as a key.
 */
package com.welvaren.domain.idm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.MapKeyJoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * A group of users within a tenant: a system group grants its capabilities to every member, a
 * functional group is used to assign work.
 */
@Entity
@Table(name = "idm_group")
public class Group {

    /**
     * Values of type, 0 for system and 1 for functional, stored as numbers.
     */
    public static final int TYPE_SYSTEM = 0;
    public static final int TYPE_FUNCTIONAL = 1;
    public static final String STATUS_ACTIVE = "active";

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String name;
    private Long tenantId;
    private Integer type;
    private String status;
    private String externalId;

    /**
     * Cascade and orphan removal mean that taking a capability out of this list deletes its row.
     * Each capability must point back to this group through its group field, since that side holds
     * the foreign key.
     */
    @OneToMany(mappedBy = "group", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<GroupCapability> capabilities = new ArrayList<>();

    /**
     * There is no cascade, so users must be saved before the group, and removing one here deletes
     * only the membership row.
     */
    @ManyToMany
    @JoinTable(name = "idm_group_member")
    private Set<User> users = new HashSet<>();

    @ManyToMany
    @JoinTable(name = "idm_group_manager")
    private Set<User> managers = new HashSet<>();

    /** Related groups, each with the type of the relation. */
    @ElementCollection
    @CollectionTable(name = "idm_related_group")
    @MapKeyJoinColumn(name = "related_group_id")
    @Column(name = "relation_type")
    private Map<Group, String> relatedGroups = new HashMap<>();

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getTenantId() {
        return tenantId;
    }

    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public List<GroupCapability> getCapabilities() {
        return capabilities;
    }

    public Set<User> getUsers() {
        return users;
    }

    public Set<User> getManagers() {
        return managers;
    }

    public Map<Group, String> getRelatedGroups() {
        return relatedGroups;
    }
}
