/*
 * Read-only view of an e-mail action that flattens the action's type and its user's e-mail and
 * names into four strings.
 */
package com.welvaren.model.idm;

import com.welvaren.domain.idm.UserEmailAction;
import com.welvaren.model.common.AbstractRepresentation;

/**
 * What an e-mailed token does, and for whom.
 */
public class EmailActionRepresentation extends AbstractRepresentation {

    protected String type;
    protected String email;
    protected String firstName;
    protected String lastName;

    public EmailActionRepresentation(UserEmailAction action) {
        // The type is turned into its name() string. A null type, or a null user on the next line,
        // throws NullPointerException.
        this.type = action.getType().name();
        this.email = action.getUser().getEmail();
        this.firstName = action.getUser().getFirstName();
        this.lastName = action.getUser().getLastName();
    }

    public String getType() {
        return type;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
