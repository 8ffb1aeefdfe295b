/*
 * Serves the office Webs SOAP endpoint as a servlet on top of StandardWebsService, returning fixed
 * or minimal answers. init registers a single service prefix built from the servlet context path,
 * and getServicePrefixes hands that list back unchanged. getServerUrl rebuilds the scheme, host
 * and port from the request unless serverUrlOverwrite is set. negotiateAuthentication returns the
 * same shared userData object for every request, and the request and invalidate hooks do nothing.
 * The web, collection and content-type lookups return null, and updateContentTypeXmlDocument
 * returns false.
 */
package com.welvaren.repo.service;

import com.welvaren.repo.auth.HttpAuthenticator;
import com.xaldon.officeservices.GetWebWebDescription;
import com.xaldon.officeservices.StandardWebsService;
import com.xaldon.officeservices.UserData;
import com.xaldon.officeservices.WebsGetContentTypeContentType;
import com.xaldon.officeservices.WebsGetContentTypesContentType;
import com.xaldon.officeservices.exceptions.AuthenticationRequiredException;
import com.xaldon.officeservices.protocol.SimpleSoapParser;
import com.xaldon.officeservices.protocol.SoapParameter;
import com.xaldon.officeservices.vfs.VirtualFileSystem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebsService extends StandardWebsService {
    private static final long serialVersionUID = 1437973300539618116L;

    /**
     * Filled once in init and returned as the same list object by getServicePrefixes.
     */
    protected List<String> servicePrefixes = new ArrayList<String>();
	
    @Inject protected VirtualFileSystem virtualFileSystem;
	
	@Inject protected HttpAuthenticator authenticator;
    /**
     * When non-null, getServerUrl returns this value verbatim and the request is not consulted.
     */
    protected String serverUrlOverwrite;
	
	@Override
	public void init(ServletConfig servletConfig) throws ServletException {
		super.init(servletConfig);
		// The context path "/repo" gives the prefix "/repo/aos", and an application at the root
		// context, whose path is "", gives "/aos".
		servicePrefixes.add( servletConfig.getServletContext().getContextPath() + "/aos" );
	}

	public List<?> getServicePrefixes(SimpleSoapParser parser, HttpServletRequest request) {
		return servicePrefixes;
	}
	
	protected String getServerUrl(HttpServletRequest request) {
		if( serverUrlOverwrite != null ) {
			return serverUrlOverwrite;	
		}
		String protocol = request.isSecure() ? "https://" : "http://";
		int defaultPort = request.isSecure() ? 443 : 80;
		String portString = request.getServerPort() != defaultPort ? ":" + Integer.toString( request.getServerPort() ) : "";
		return protocol + request.getServerName() + portString;
	}

	public List<?> getWebCollection(SimpleSoapParser parser, HttpServletRequest request) {
		return null;
	}

	protected GetWebWebDescription getWebResult(UserData userData, String webUrl, SimpleSoapParser parser, HttpServletRequest request) {
		return null;
	}

	/**
	 * Identity handed out to every caller, with an empty username.
	 */
	protected class WebsServiceUserData implements UserData {
        public String getUsername() { return ""; }    
    }
	
	public WebsGetContentTypesContentType[] getContentTypes(SimpleSoapParser parser, HttpServletRequest request) {
		return null;
	}

	protected WebsGetContentTypeContentType getContentType(UserData userData, String contentTypeId, HttpServletRequest request) throws AuthenticationRequiredException {
		return null;
	}
	
	/**
	 * One instance per servlet, shared by all requests through negotiateAuthentication.
	 */
	protected UserData userData = new WebsServiceUserData();
	
	@Override
    public UserData negotiateAuthentication(HttpServletRequest request, HttpServletResponse response) throws IOException { return userData; }

	@Override    
    public void invalidateAuthentication(UserData userData, HttpServletRequest request, HttpServletResponse response) throws IOException { }

	@Override	
    public void requestAuthentication(HttpServletRequest request, HttpServletResponse response) throws IOException { }
	
	protected boolean updateContentTypeXmlDocument(UserData userData, String contentTypeId, SoapParameter newDocument, HttpServletRequest request) throws AuthenticationRequiredException {
		return false;
	}	
	
}
