/*
 * Defines three hooks: negotiate an identity for a request, ask the client for credentials, and
 * drop an identity. Each service servlet here injects one HttpAuthenticator and forwards its
 * same-named overrides to it, so a single implementation decides authentication for all of them.
 */
package com.welvaren.repo.auth;

import com.xaldon.officeservices.UserData;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class HttpAuthenticator {

	public abstract UserData negotiateAuthentication(HttpServletRequest request, HttpServletResponse response) throws IOException;
	
	public abstract void requestAuthentication(HttpServletRequest request, HttpServletResponse response) throws IOException;
	
	public abstract void invalidateAuthentication(UserData userData, HttpServletRequest request, HttpServletResponse response) throws IOException;
	
}
