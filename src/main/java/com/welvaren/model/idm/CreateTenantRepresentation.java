/*
 * Request body for a new tenant: a name and an active flag.
 */
package com.welvaren.model.idm;

import com.welvaren.model.common.AbstractRepresentation;

public class CreateTenantRepresentation extends AbstractRepresentation {

    protected String name;
    /**
     * Boolean rather than boolean, so an absent flag stays null instead of becoming false.
     */
    protected Boolean active;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }
}
