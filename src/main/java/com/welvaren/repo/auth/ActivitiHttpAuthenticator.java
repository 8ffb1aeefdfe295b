/*
 * Supplies a Spring-managed HttpAuthenticator that never inspects the request. Negotiation returns
 * a new ActivitiUserData, so the user name is resolved later from SecurityUtils. The challenge and
 * invalidation hooks are empty, so nothing is ever written to the response from here.
 */
package com.welvaren.repo.auth;

import com.xaldon.officeservices.UserData;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Component;

@Component
public class ActivitiHttpAuthenticator extends HttpAuthenticator {

	@Override
	public UserData negotiateAuthentication(HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		// A new instance is returned on every call. It holds no state of its own, so nothing from
		// the request is captured here.
		return new ActivitiUserData();
	}

	@Override
	public void requestAuthentication(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// nothing
	}

	@Override
	public void invalidateAuthentication(final UserData userData, final HttpServletRequest request, final HttpServletResponse response) throws IOException {
		// nothing
	}
	
}
