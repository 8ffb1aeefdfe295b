/*
 * Request body carrying the current and the new password as plain strings, with no check on them
 * here.
 */
package com.welvaren.model.idm;

import com.welvaren.model.common.AbstractRepresentation;

public class ChangePasswordRepresentation extends AbstractRepresentation {

    protected String oldPassword;
    protected String newPassword;

    public String getOldPassword() {
        return oldPassword;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
}
