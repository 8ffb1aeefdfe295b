/*
 * Supplies the base version-history service with what it needs: the injected virtual file system,
 * a date format, a settings URL and authentication hooks. getVirtualFileSystem returns the same
 * injected instance whatever user is passed. getDateFormat builds a new month-first formatter on
 * each call, and getSettingsURL returns an empty string. getSitePrefix derives scheme, host and
 * port from the request unless serverUrlOverwrite is set.
 */
package com.welvaren.repo.service;

import com.welvaren.repo.auth.HttpAuthenticator;
import com.xaldon.officeservices.StandardVersionsService;
import com.xaldon.officeservices.UserData;
import com.xaldon.officeservices.exceptions.AuthenticationRequiredException;
import com.xaldon.officeservices.vfs.VirtualFileSystem;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.inject.Inject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class VersionsService extends StandardVersionsService {

	private static final long serialVersionUID = 2520510269025461008L;
	
	@Inject
	protected VirtualFileSystem virtualFileSystem;

	@Inject
	protected HttpAuthenticator authenticator;
	
	public VersionsService() {
	}
	
	protected String serverUrlOverwrite; // If not set, the server url is detected from the request
	
	@Override
	public void init() throws ServletException {
		super.init();
	}
	
	@SuppressWarnings("static-method")
	protected String getSitePrefix(HttpServletRequest request) {
		// A non-null override wins; otherwise a request on the scheme's default port gets no port
		// suffix, while plain HTTP on 8080 gets ":8080".
		if(serverUrlOverwrite != null)
			return serverUrlOverwrite;
		
		// detect from request
		String protocol = request.isSecure() ? "https://" : "http://";
		int defaultPort = request.isSecure() ? 443 : 80;
		String portString = request.getServerPort() != defaultPort ? ":" + Integer.toString(request.getServerPort()) : "";
		
		return protocol + request.getServerName() + portString;
	}

	/**
	 * The userData argument is ignored, so every user sees the same file-system instance.
	 */
	public VirtualFileSystem getVirtualFileSystem(UserData userData) throws AuthenticationRequiredException {
		return virtualFileSystem;
	}
	
	public DateFormat getDateFormat() {
		// Month, day, four-digit year, then 24-hour time. A new instance per call keeps concurrent
		// requests from sharing one SimpleDateFormat, which is not thread-safe.
		return(new SimpleDateFormat("MM/dd/yyyy HH:mm:ss"));
	}
	
	@SuppressWarnings("static-method")
	public String getSettingsURL(UserData userData, String baseUrl, String filename) {
		// An empty string is returned for every user, base URL and file name.
		return(""); // No real settings for now.
	}
	
	/**
	 * Authentication calls are passed unchanged to the injected HttpAuthenticator.
	 */
	public UserData negotiateAuthentication(HttpServletRequest request, HttpServletResponse response) throws IOException {
		return authenticator.negotiateAuthentication(request, response);
	}

	public void requestAuthentication(HttpServletRequest request, HttpServletResponse response) throws IOException {
		authenticator.requestAuthentication(request, response);
	}

	public void invalidateAuthentication(UserData userData, HttpServletRequest request, HttpServletResponse response) throws IOException {
		authenticator.invalidateAuthentication( userData, request, response);
	}
}
