package com.welvaren.model.idm;

import com.welvaren.model.common.AbstractRepresentation;

/**
 * An action on a user: updatePassword (with newPassword) or resetPassword (mails a reset link).
 */
public class UserActionRepresentation extends AbstractRepresentation {

    /**
     * A free string. Nothing here limits it to the known action names.
     */
    protected String action;
    protected String newPassword;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
}
