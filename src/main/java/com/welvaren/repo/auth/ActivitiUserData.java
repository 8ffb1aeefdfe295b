/*
 * Reports the user name as the email of the current user from SecurityUtils, read again on every
 * call rather than stored.
 */
package com.welvaren.repo.auth;

import com.welvaren.security.SecurityUtils;
import com.xaldon.officeservices.UserData;

public class ActivitiUserData implements UserData {

	@Override
	public String getUsername() {
		return SecurityUtils.getCurrentUserObject().getEmail();
	}

}
