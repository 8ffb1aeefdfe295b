package com.welvaren.model.idm;

import com.welvaren.domain.idm.User;

/**
 * The summary form of a user.
 */
public class LightUserRepresentation extends AbstractUserRepresentation {

    public LightUserRepresentation() {
    }

    /**
     * Holds only what AbstractUserRepresentation copies from the user.
     */
    public LightUserRepresentation(User user) {
        super(user);
    }
}
