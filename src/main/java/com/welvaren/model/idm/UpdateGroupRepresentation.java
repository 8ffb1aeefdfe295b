/*
 * Input bean carrying the new name and external id for a group, both null until set; it holds no
 * group id of its own.
 */
package com.welvaren.model.idm;

import com.welvaren.model.common.AbstractRepresentation;

public class UpdateGroupRepresentation extends AbstractRepresentation {

    protected String name;
    protected String externalId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }
}
