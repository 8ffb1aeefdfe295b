/*
 * Maps a person who signs in as a row of idm_user, with a unique email, a password hash, names, a
 * status string, tenant and picture ids, and timestamps. Group membership is the inverse side of a
 * many-to-many relation owned by Group's users field, so only changes made on the Group side are
 * written to the join table. capabilityNames walks those groups to gather the capability names
 * they grant.
 */
package com.welvaren.domain.idm;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

/**
 * A person who signs in with their email and password. Only an active user may sign in.
 */
@Entity
@Table(name = "idm_user")
public class User {

    /**
     * The values status is meant to take; setStatus accepts any string, so nothing in this class
     * holds status to these two.
     */
    public static final String STATUS_ACTIVE = "active";
    public static final String STATUS_PENDING = "pending";

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Marked unique, so a schema generated from this mapping rejects a second user with the same
     * email.
     */
    @Column(unique = true)
    private String email;

    /** BCrypt hash of the password. */
    private String password;

    private String firstName;
    private String lastName;
    private String company;
    private String status;
    private String type;
    private String externalId;
    private Long tenantId;
    private Long pictureId;
    private Date created;
    private Date lastUpdate;

    /**
     * Starts as an empty set, so getGroups and capabilityNames see no null on a newly built user;
     * adding a group here alone is not saved, since this side is mappedBy.
     */
    @ManyToMany(mappedBy = "users")
    private Set<Group> groups = new HashSet<>();

    public Long getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /** The first and last name, as far as they are known. */
    public String getFullName() {
        // Null parts become empty before joining and trim drops the spare space: first "Ann" with
        // last null gives "Ann", and both null give an empty string.
        return ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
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

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public Long getTenantId() {
        return tenantId;
    }

    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }

    public Long getPictureId() {
        return pictureId;
    }

    public void setPictureId(Long pictureId) {
        this.pictureId = pictureId;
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

    public Set<Group> getGroups() {
        return groups;
    }

    /** The names of the capabilities that the user's groups grant, each once. */
    public List<String> capabilityNames() {
        // Flattens every group's capabilities into names and keeps each name once, so groups
        // granting {x, y} and {y} yield x and y; no groups yields an empty list, and the order
        // follows the HashSet's iteration, which is not fixed.
        return getGroups().stream().flatMap(group -> group.getCapabilities().stream()).map(GroupCapability::getName).distinct().collect(Collectors.toList());
    }
}
