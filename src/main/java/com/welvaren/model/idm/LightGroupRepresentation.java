package com.welvaren.model.idm;

import com.welvaren.domain.idm.Group;

/**
 * The summary form of a group.
 */
public class LightGroupRepresentation extends AbstractGroupRepresentation {

    public LightGroupRepresentation() {
    }

    /**
     * Adds no fields. Everything comes from AbstractGroupRepresentation.
     */
    public LightGroupRepresentation(Group group) {
        super(group);
    }
}
