/*
 * Adapts the library's copy service to this application. The site prefix comes from an override or
 * is derived from the request, and every user gets the one injected virtual file system. No field
 * information is reported for any document, and the three authentication hooks are forwarded to
 * the injected HttpAuthenticator.
 */
package com.welvaren.repo.service;

import com.welvaren.repo.auth.HttpAuthenticator;
import com.xaldon.officeservices.FieldInformation;
import com.xaldon.officeservices.StandardCopyService;
import com.xaldon.officeservices.UserData;
import com.xaldon.officeservices.exceptions.AuthenticationRequiredException;
import com.xaldon.officeservices.vfs.VFSDocumentNode;
import com.xaldon.officeservices.vfs.VirtualFileSystem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CopyService extends StandardCopyService {

	private static final long serialVersionUID = 3213313434785612040L;

	@Inject
	protected VirtualFileSystem virtualFileSystem;

	@Inject
	protected HttpAuthenticator authenticator;

	/**
	 * Null by default, so the prefix is derived from each request unless a value is assigned.
	 */
	protected String serverUrlOverwrite;

	@Override
	public void init() throws ServletException {
		super.init();
	}

	@Override
	protected String getSitePrefix(final HttpServletRequest request) {
		if(serverUrlOverwrite != null) {
			return serverUrlOverwrite;
		} else {
			// Without an override, the prefix is built from the scheme, the server name and any
			// non-default port the client addressed, as in BrowsingService.
			final String protocol = (request.isSecure()) ? "https://" : "http://";
			final int defaultPort = (request.isSecure()) ? 443 : 80;
			// For example, a plain request on port 8080 gives the http scheme, the server name and
			// ":8080", while port 80 adds no suffix.
			final String portString = (request.getServerPort() != defaultPort) ? ":" + Integer.toString(request.getServerPort()) : "";
			return protocol + request.getServerName() + portString;
		}
	}

	/**
	 * Returns the same file system for every caller, regardless of userData.
	 */
	@Override
	public VirtualFileSystem getVirtualFileSystem(final UserData userData)
			throws AuthenticationRequiredException {
		return virtualFileSystem;
	}

	@Override
	protected List<FieldInformation> getFieldInformations(final UserData userData, final VFSDocumentNode document) {
		// Reports no fields for any document, using a fresh empty list on each call, so a copy
		// carries no field values from this service.
		return new ArrayList<FieldInformation>(0);
	}

	/**
	 * Delegates to the shared authenticator, so copy requests authenticate exactly as the other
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
