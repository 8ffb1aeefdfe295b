package com.welvaren.model.runtime;

import com.welvaren.model.common.AbstractRepresentation;

import java.util.List;

/**
 * The ids of a user's filters of an app in their new order.
 */
public class UserFilterOrderRepresentation extends AbstractRepresentation {

    protected Long appId;
    /**
     * List position is the new order: the first id comes first. Ids are taken as given, and
     * nothing here refuses duplicates.
     */
    protected List<Long> order;

    public Long getAppId() {
        return appId;
    }

    public void setAppId(Long appId) {
        this.appId = appId;
    }

    public List<Long> getOrder() {
        return order;
    }

    public void setOrder(List<Long> order) {
        this.order = order;
    }
}
