/*
 * Adapts the library's DWS service to this application. The site prefix comes from an override or
 * is derived from the request. The four URL getters all return empty strings, and user details are
 * taken from the current SecurityUtils user rather than from the negotiated UserData. The three
 * authentication hooks are forwarded to the injected HttpAuthenticator.
 */
package com.welvaren.repo.service;

import com.welvaren.domain.idm.User;
import com.welvaren.repo.auth.HttpAuthenticator;
import com.welvaren.security.SecurityUtils;
import com.xaldon.officeservices.UserData;
import com.xaldon.officeservices.dws.DwsUserInfo;
import com.xaldon.officeservices.dws.StandardDwsService;
import com.xaldon.officeservices.vfs.VirtualFileSystem;

import java.io.IOException;

import javax.inject.Inject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DwsService extends StandardDwsService {

	private static final long serialVersionUID = 2012310667018469295L;

	@Inject
	protected VirtualFileSystem virtualFileSystem;

	@Inject
	protected HttpAuthenticator authenticator;

	/**
	 * Null by default, so the prefix is built from the request's scheme, server name and any
	 * non-default port.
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
			final String protocol = (request.isSecure()) ? "https://" : "http://";
			final int defaultPort = (request.isSecure()) ? 443 : 80;
			// For example, a secure request on port 443 gives no port suffix, while one on 8443
			// appends ":8443".
			final String portString = (request.getServerPort() != defaultPort) ? ":" + Integer.toString(request.getServerPort()) : "";
			return protocol + request.getServerName() + portString;
		}
	}

	/**
	 * This getter and the three that follow return an empty string for any arguments, so no
	 * user-info, permissions, settings or subscribe link is produced.
	 */
	@Override
	public String getUserInfoUrl(final String server, final String doc, final String idString) {
		return "";
	}

	@Override
	public String getPermsUrl(final String server, final String doc, final String idString) {
		return "";
	}

	@Override
	public String getSettingUrl(final String server, final String doc, final String idString) {
		return "";
	}

	@Override
	public String getSubscribeUrl(final String server, final String doc, final String idString) {
		return "";
	}

	@Override
	protected DwsUserInfo getUserInfo(final UserData userData) {
		// The userData argument is ignored: the details always come from the current user held by
		// SecurityUtils.
		final User currentUser = SecurityUtils.getCurrentUserObject();
		// The numeric id is passed in string form, the email appears in both the second and fourth
		// positions, and the final flag is always false.
		return new DwsUserInfo(currentUser.getId().toString(), currentUser.getEmail(), currentUser.getFullName(), currentUser.getEmail(), false);
	}

	/**
	 * Forwards to the shared authenticator, so the user this service sees matches the other
	 * services.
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
