/*
 * Persists a saved report as a row of reporting_report: its name, the id of the generator that
 * makes it, the JSON parameter text in a large-object column, the owning User, an app id and the
 * creation time.
 */
package com.welvaren.domain.reporting;

import com.welvaren.domain.idm.User;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * A user's report: the generator that makes it, and the definitions of its parameters with their
 * saved values (JSON).
 */
@Entity
@Table(name = "reporting_report")
public class Report {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String name;
    private String generatorId;

    /**
     * Kept as one string of JSON; this class neither parses nor validates it, so readers must cope
     * with text that is not valid JSON.
     */
    @Lob
    private String parameters;

    @ManyToOne
    private User owner;
    /**
     * A plain id, not a mapped relation.
     */
    private Long appId;
    /**
     * Not filled automatically; callers set the creation time.
     */
    private Date created;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGeneratorId() {
        return generatorId;
    }

    public void setGeneratorId(String generatorId) {
        this.generatorId = generatorId;
    }

    public String getParameters() {
        return parameters;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

    public User getOwner() {
        return owner;
    }

    public void setOwner(User owner) {
        this.owner = owner;
    }

    public Long getAppId() {
        return appId;
    }

    public void setAppId(Long appId) {
        this.appId = appId;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }
}
