/*
 * Provides the site-data web service on top of its base class, using an injected file system and
 * authenticator. getUrlSegmentsResult answers false for every page URL without reading its parser
 * or request. The three authentication methods forward their arguments unchanged to the injected
 * HttpAuthenticator.
 */
package com.welvaren.repo.service;

import com.welvaren.repo.auth.HttpAuthenticator;
import com.xaldon.officeservices.AbstractSiteDataService;
import com.xaldon.officeservices.UserData;
import com.xaldon.officeservices.protocol.SimpleSoapParser;
import com.xaldon.officeservices.vfs.VirtualFileSystem;

import java.io.IOException;

import javax.inject.Inject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SiteDataService extends AbstractSiteDataService {

	private static final long serialVersionUID = -5334375986399334140L;
	
	public SiteDataService() {
	}
	
	@Inject
	protected VirtualFileSystem virtualFileSystem;
	
	/**
	 * All three authentication entry points below delegate to this instance, so it must be
	 * injected before a request arrives.
	 */
	@Inject
	protected HttpAuthenticator authenticator;
	
	protected String serverUrlOverwrite; // If not set, the server url is detected from the request
	
	@Override
	public void init() throws ServletException {
		super.init();
	}
	
	/**
	 * Neither the page URL, the parser nor the request is read, so the result does not depend on
	 * input.
	 */
	public boolean getUrlSegmentsResult(String pageurl, SimpleSoapParser parser, HttpServletRequest request) {
		return(false); // Always return false
	}
	
	/**
	 * Returns the user data produced by the injected authenticator.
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
