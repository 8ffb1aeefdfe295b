package com.welvaren.model.common;

/**
 * An action to carry out on a resource, such as useAsNewVersion.
 */
public class BaseRestActionRepresentation extends AbstractRepresentation {

    /**
     * Any string binds; nothing here checks the action name.
     */
    protected String action;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
