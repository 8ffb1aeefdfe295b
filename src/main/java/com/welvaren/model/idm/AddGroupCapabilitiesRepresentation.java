/*
 * Request body naming the capabilities to add to a group, as plain strings in a list that stays
 * null until set.
 */
package com.welvaren.model.idm;

import com.welvaren.model.common.AbstractRepresentation;

import java.util.List;

public class AddGroupCapabilitiesRepresentation extends AbstractRepresentation {

    protected List<String> capabilities;

    public List<String> getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(List<String> capabilities) {
        this.capabilities = capabilities;
    }
}
