/*
 * Persists one saved filter of a user as a JPA entity on the runtime_user_filter table, with its
 * criteria as JSON text.
 */
package com.welvaren.domain.runtime;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

/**
 * A user's stored task or process instance filter; its definition is JSON.
 */
@Entity
@Table(name = "runtime_user_filter")
public class UserFilter {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long userId;
    private Long appId;
    /**
     * The kind of filter as free text; this class does not restrict which values are allowed.
     */
    private String type;
    private String name;
    private String icon;
    /**
     * A primitive int, so it defaults to 0 rather than null when unset. Nothing here stops two
     * filters from sharing an index.
     */
    private int filterIndex;

    /**
     * Filter criteria as JSON in a large-object column, not parsed by this class.
     */
    @Lob
    private String filterJson;

    public Long getId() {
        return id;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getAppId() {
        return appId;
    }

    public void setAppId(Long appId) {
        this.appId = appId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getFilterIndex() {
        return filterIndex;
    }

    public void setFilterIndex(int filterIndex) {
        this.filterIndex = filterIndex;
    }

    public String getFilterJson() {
        return filterJson;
    }

    public void setFilterJson(String filterJson) {
        this.filterJson = filterJson;
    }
}
