package com.welvaren.model.idm;

import com.welvaren.domain.idm.Group;

/**
 * A related group, with the type of its relation.
 */
public class RelatedGroupRepresentation extends LightGroupRepresentation {

    protected String relationType;

    /**
     * There is no no-argument constructor or setter, so an instance is only made from a Group and
     * its relation type.
     */
    public RelatedGroupRepresentation(Group group, String relationType) {
        super(group);
        this.relationType = relationType;
    }

    public String getRelationType() {
        return relationType;
    }
}
