package com.welvaren.model.runtime;

import com.welvaren.model.common.AbstractRepresentation;

import java.util.List;

/**
 * The ids of a task's checklist items in their new order.
 */
public class ChecklistOrderRepresentation extends AbstractRepresentation {

    /**
     * Kept exactly as given. Nothing here checks it for duplicate or missing ids.
     */
    protected List<String> order;

    public List<String> getOrder() {
        return order;
    }

    public void setOrder(List<String> order) {
        this.order = order;
    }
}
