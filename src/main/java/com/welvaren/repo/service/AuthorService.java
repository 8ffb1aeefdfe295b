/*
 * Adapts the library's author service to this application. The service name is fixed to a preset
 * context path, and the site prefix can be overridden. Every user gets the same injected virtual
 * file system, and all three authentication hooks are forwarded to the injected HttpAuthenticator.
 */
package com.welvaren.repo.service;

import com.welvaren.repo.auth.HttpAuthenticator;
import com.xaldon.officeservices.StandardAuthorService;
import com.xaldon.officeservices.UserData;
import com.xaldon.officeservices.exceptions.AuthenticationRequiredException;
import com.xaldon.officeservices.protocol.VermeerRequest;
import com.xaldon.officeservices.vfs.VirtualFileSystem;

import java.io.IOException;

import javax.inject.Inject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AuthorService extends StandardAuthorService {

	private static final long serialVersionUID = 1183405995807027288L;

	@Inject
	protected VirtualFileSystem virtualFileSystem;

	@Inject
	protected HttpAuthenticator authenticator;

	/**
	 * Non-null by default, so getServiceName returns "/rest/aos" for every request unless this
	 * field is set to null, in which case the library's own naming applies.
	 */
	protected String applicationContextOverwrite = "/rest/aos";

	/**
	 * Null by default, so getSitePrefix falls back to the superclass unless a value is assigned.
	 */
	protected String serverUrlOverwrite;
	
	@Override
	public void init() throws ServletException {
		super.init();
	}

	@Override
	protected String getServiceName(final VermeerRequest vermeerRequest) {
		if(applicationContextOverwrite != null) {
			return applicationContextOverwrite;
		} else {
			return super.getServiceName(vermeerRequest);
		}
	}

	@Override
	protected String getSitePrefix(final HttpServletRequest request) {
		if(serverUrlOverwrite != null) {
			return serverUrlOverwrite;
		} else {
			return super.getSitePrefix(request);
		}
	}

	/**
	 * Ignores userData: every caller, whatever their identity, gets the one injected file system.
	 */
	@Override
	public VirtualFileSystem getVirtualFileSystem(final UserData userData)
			throws AuthenticationRequiredException {
		return virtualFileSystem;
	}

	/**
	 * Forwards to the shared authenticator, so this service authenticates exactly as the other
	 * services do.
	 */
	@Override
	public UserData negotiateAuthentication(HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		return authenticator.negotiateAuthentication(request, response);
	}

	@Override
	public void requestAuthentication(HttpServletRequest request, HttpServletResponse response) throws IOException {
		authenticator.requestAuthentication(request, response);
	}

	@Override
	public void invalidateAuthentication(final UserData userData, final HttpServletRequest request, final HttpServletResponse response) throws IOException {
		authenticator.invalidateAuthentication(userData, request, response);
	}

}
