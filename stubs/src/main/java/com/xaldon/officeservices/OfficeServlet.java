/*
 * Stand-in for the office-protocol servlet library (see README): what every office service shares:
 * it asks the subclass for the request's user, then handles the request for that user.
 */
package com.xaldon.officeservices;

import com.xaldon.officeservices.exceptions.AuthenticationRequiredException;
import com.xaldon.officeservices.vfs.VFSDocumentNode;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class OfficeServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    /** The call context that the services hand to the file system. */
    protected static final int CALL_CONTEXT = 1;

    /** The path of the web that the current request's service holds, for the file system. */
    private static final ThreadLocal<String> WEB_PATH = new ThreadLocal<>();

    public abstract UserData negotiateAuthentication(HttpServletRequest request, HttpServletResponse response) throws IOException;

    public abstract void requestAuthentication(HttpServletRequest request, HttpServletResponse response) throws IOException;

    public abstract void invalidateAuthentication(UserData userData, HttpServletRequest request, HttpServletResponse response) throws IOException;

    protected abstract void handle(UserData userData, HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException, AuthenticationRequiredException;

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            UserData userData = negotiateAuthentication(request, response);
            if (userData == null) {
                throw new AuthenticationRequiredException();
            }
            WEB_PATH.set(getWebPath(request));
            handle(userData, request, response);
        } catch (AuthenticationRequiredException e) {
            requestAuthentication(request, response);
            if (!response.isCommitted()) {
                response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
            }
        } finally {
            WEB_PATH.remove();
        }
    }

    /** The current request's web path, as a path below the server names it. */
    public static String currentWebPath() {
        return WEB_PATH.get() != null ? WEB_PATH.get() : "";
    }

    /** Whether another user than the request's holds a lock or checkout of the document. */
    protected static boolean heldByAnother(VFSDocumentNode document, UserData userData) {
        return document.isLocked() && !userData.getUsername().equals(document.getLockOwner())
                || document.isCheckedOut() && !userData.getUsername().equals(document.getCheckoutOwner());
    }

    /** The scheme, server name and port that the request came in on. */
    protected String getSitePrefix(HttpServletRequest request) {
        int defaultPort = request.isSecure() ? 443 : 80;
        return request.getScheme() + "://" + request.getServerName() + (request.getServerPort() != defaultPort ? ":" + request.getServerPort() : "");
    }

    /** The path of the web that holds this service: the request's path before /_vti_bin/. */
    protected String getWebPath(HttpServletRequest request) {
        String uri = request.getRequestURI();
        return uri.contains("/_vti_bin/") ? uri.substring(0, uri.indexOf("/_vti_bin/")) : request.getContextPath();
    }

    /**
     * The path below the web of a document that a client names by URL, by path from the server's
     * root or by path from the web.
     */
    protected String getDocumentPath(String url, HttpServletRequest request) {
        String path = url == null ? "" : url;
        String sitePrefix = getSitePrefix(request);
        if (path.regionMatches(true, 0, sitePrefix, 0, sitePrefix.length())) {
            path = path.substring(sitePrefix.length());
        }
        String webPath = getWebPath(request);
        if (path.startsWith(webPath + "/")) {
            path = path.substring(webPath.length());
        }
        return decode((path.startsWith("/") ? "" : "/") + path);
    }

    /** A path as a URL names it, decoded; a + stays a +. */
    protected static String decode(String path) {
        return URLDecoder.decode(path.replace("+", "%2B"), StandardCharsets.UTF_8);
    }
}
