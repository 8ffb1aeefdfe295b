/*
 * Serves WebDAV on top of the base class. It strips the "/aos" prefix from requested paths and
 * times and logs each request around the inherited dispatch. It answers any non-document node with
 * a fixed HTML page. It exposes the injected virtual file system and forwards authentication calls
 * to the injected HttpAuthenticator.
 */
package com.welvaren.repo.service;

import com.welvaren.repo.auth.HttpAuthenticator;
import com.xaldon.officeservices.StandardWebdavService;
import com.xaldon.officeservices.URLEncoder;
import com.xaldon.officeservices.UserData;
import com.xaldon.officeservices.exceptions.AuthenticationRequiredException;
import com.xaldon.officeservices.vfs.VFSNode;
import com.xaldon.officeservices.vfs.VirtualFileSystem;

import java.io.IOException;
import java.io.PrintWriter;

import javax.inject.Inject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebdavService extends StandardWebdavService {

	private static final long serialVersionUID = -1698161112182150362L;

	/**
	 * Each request's method, path, final status and duration are written here at debug level.
	 */
	protected Logger logger = LoggerFactory.getLogger("com.alfresco.sparta.office.WebDAV");
	
	@Inject
	protected VirtualFileSystem virtualFileSystem;
	
	@Inject
	protected HttpAuthenticator authenticator;
	
	/**
	 * When non-null, getSitePrefix returns this verbatim instead of building a prefix from the
	 * request.
	 */
	protected String serverUrlOverwrite;              // If not set, the server url is detected from the request
	
	private static final boolean DEBUG_MODE = false;

	public WebdavService() {
	}
	
	@Override
	public void init() throws ServletException {
		super.init();
	}
	
	// Strips the "/aos" prefix from the requested path
	protected String preProcessRequestedPath(String requestedPath) {
		// "/aos/Shared/a.docx" becomes "/Shared/a.docx". A path that does not start with the
		// prefix is returned unchanged, and only one leading occurrence is removed.
		String removePrefix  = "/aos";
		
		if(requestedPath.startsWith(removePrefix))
			requestedPath = requestedPath.substring(removePrefix.length());
		
		return(requestedPath);
	}
	
	@Override
	protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		logger.debug("------------------------------< WebDAV: " + req.getMethod() + " " + req.getPathInfo() + " >------------------------------");
		// The timer wraps the whole inherited dispatch, and the status is read only after it
		// returns, so the second log line shows the final response code.
		long start = System.currentTimeMillis();
		
		super.service(req, resp);
		
		long end = System.currentTimeMillis();
		long duration = end - start;
		logger.debug("----------> WebDAV [" + resp.getStatus() + "] " + req.getMethod() + " " + req.getPathInfo() + " took " + duration + "ms");
	}
	
	
	/**
	 * The same injected instance is returned whatever user is given.
	 */
	public VirtualFileSystem getVirtualFileSystem(UserData userData) throws AuthenticationRequiredException {
		return virtualFileSystem;
	}
	
	@SuppressWarnings("static-method")
	protected String getSitePrefix(HttpServletRequest request) {
		if(serverUrlOverwrite != null)
			return serverUrlOverwrite;
		
		// detect from request
		String protocol = request.isSecure() ? "https://" : "http://";
		int defaultPort = request.isSecure() ? 443 : 80;
		String portString = request.getServerPort() != defaultPort ? ":" + Integer.toString(request.getServerPort()) : "";
		
		return protocol + request.getServerName() + portString;
	}

	/**
	 * Being static, this one encoder is shared by every instance of the service.
	 */
	protected static URLEncoder urlSegmentEncoder = new URLEncoder();
	
	@SuppressWarnings("static-method")
	protected boolean handleNonDocumentVFSNodes(UserData userData, VFSNode node, HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// The content type with its charset is set before getWriter, because the servlet writer
		// takes its encoding from it; setting it afterwards would not switch the writer to UTF-8.
		resp.setContentType("text/html;charset=utf-8");
		PrintWriter out = resp.getWriter();
		out.print("<!DOCTYPE html>\n");
		out.print("<html>\n");
		out.print("<body>\n");
		out.print("This service does not provide a web interface.\n");
		out.print("</body>\n");
		out.print("</html>\n");
		
		// The node and user are not read, so every non-document node gets this same page, and true
		// is returned after writing it.
		return(true);
	}

	/**
	 * Returns the user data negotiated by the injected authenticator; requesting and invalidating
	 * authentication below delegate to it the same way.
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
