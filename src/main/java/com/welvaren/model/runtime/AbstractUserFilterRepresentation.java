/*
 * Base for a user's stored filters. Each subclass fixes the type parameter F, which is the shape
 * of the filter definition. It holds an id, name, app id, icon, position index and that
 * definition, all filled through setters.
 */
package com.welvaren.model.runtime;

import com.welvaren.model.common.AbstractRepresentation;

/**
 * A user's stored filter for an app, its definition, and its place among their filters.
 */
public abstract class AbstractUserFilterRepresentation<F> extends AbstractRepresentation {

    protected Long id;
    protected String name;
    protected Long appId;
    protected String icon;
    /**
     * A primitive int, so an index that is never set reads 0 rather than null.
     */
    protected int index;
    /**
     * Its type is the subclass's F argument, so this base class handles the definition without
     * knowing its structure.
     */
    protected F filter;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getAppId() {
        return appId;
    }

    public void setAppId(Long appId) {
        this.appId = appId;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public F getFilter() {
        return filter;
    }

    public void setFilter(F filter) {
        this.filter = filter;
    }
}
