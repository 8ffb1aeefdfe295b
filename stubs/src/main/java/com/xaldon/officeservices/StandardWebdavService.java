/*
 * Stand-in for the office-protocol servlet library (see README): the WebDAV service on the file
 * system that the subclass hands on: OPTIONS, PROPFIND, GET and HEAD (with a byte range), PUT,
 * LOCK, UNLOCK, and MOVE, COPY, DELETE and MKCOL as far as the nodes allow them.
 */
package com.xaldon.officeservices;

import com.xaldon.officeservices.exceptions.AuthenticationRequiredException;
import com.xaldon.officeservices.protocol.HtmlEncoder;
import com.xaldon.officeservices.vfs.VFSDocumentNode;
import com.xaldon.officeservices.vfs.VFSNode;
import com.xaldon.officeservices.vfs.VirtualFileSystem;

import java.io.IOException;
import java.net.URI;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class StandardWebdavService extends OfficeServlet {

    private static final long serialVersionUID = 1L;

    private static final int SC_MULTI_STATUS = 207;
    private static final int SC_LOCKED = 423;
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");
    private static final Pattern TIMEOUT = Pattern.compile("Second-(\\d{1,9})");
    private static final URLEncoder SEGMENT_ENCODER = new URLEncoder();

    public abstract VirtualFileSystem getVirtualFileSystem(UserData userData) throws AuthenticationRequiredException;

    /** The path below the service of a request's path below the server's root. */
    protected String preProcessRequestedPath(String requestedPath) {
        return requestedPath;
    }

    /**
     * Answers a GET of a folder.
     *
     * @return false when it is left unanswered
     */
    protected boolean handleNonDocumentVFSNodes(UserData userData, VFSNode node, HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        return false;
    }

    @Override
    protected void handle(UserData userData, HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException, AuthenticationRequiredException {
        String method = req.getMethod();
        if (method.equals("OPTIONS")) {
            resp.setHeader("DAV", "1,2");
            resp.setHeader("MS-Author-Via", "DAV");
            resp.setHeader("Allow", "OPTIONS, PROPFIND, GET, HEAD, PUT, LOCK, UNLOCK, MOVE, COPY, DELETE, MKCOL");
            return;
        }
        VirtualFileSystem fileSystem = getVirtualFileSystem(userData);
        String path = requestedPath(req, req.getRequestURI());
        VFSNode node = fileSystem.getNodeByPath(userData, path, CALL_CONTEXT);
        if (node == null && (method.equals("PUT") || method.equals("MKCOL"))) {
            VFSNode parent = fileSystem.getNodeByPath(userData, path.substring(0, path.lastIndexOf('/') + 1), CALL_CONTEXT);
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (parent == null) {
                resp.sendError(HttpServletResponse.SC_CONFLICT);
            } else {
                Object created = method.equals("PUT") ? parent.createNewFile(userData, name, req.getInputStream(), CALL_CONTEXT)
                        : parent.createNewFolder(userData, name, CALL_CONTEXT);
                resp.setStatus(created != null ? HttpServletResponse.SC_CREATED : HttpServletResponse.SC_FORBIDDEN);
            }
            return;
        }
        if (node == null) {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        VFSDocumentNode document = node instanceof VFSDocumentNode ? (VFSDocumentNode) node : null;
        switch (method) {
        case "GET":
        case "HEAD":
            if (document != null) {
                get(document, method.equals("GET"), req, resp);
            } else if (!handleNonDocumentVFSNodes(userData, node, req, resp)) {
                resp.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
            }
            break;
        case "PROPFIND":
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><D:multistatus xmlns:D=\"DAV:\">");
            appendResponse(xml, req.getRequestURI(), node);
            if (document == null && !"0".equals(req.getHeader("Depth"))) {
                String folder = req.getRequestURI().endsWith("/") ? req.getRequestURI() : req.getRequestURI() + "/";
                for (Object child : node.getEnumerableContainees(userData, CALL_CONTEXT)) {
                    appendResponse(xml, folder + SEGMENT_ENCODER.encode(((VFSNode) child).getName(CALL_CONTEXT)), (VFSNode) child);
                }
            }
            resp.setStatus(SC_MULTI_STATUS);
            write(resp, xml.append("</D:multistatus>"));
            break;
        case "PUT":
            if (document == null) {
                resp.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
            } else if (heldByAnother(document, userData)) {
                resp.sendError(SC_LOCKED);
            } else {
                resp.setStatus(document.storeContent(req.getInputStream(), CALL_CONTEXT) ? HttpServletResponse.SC_NO_CONTENT : HttpServletResponse.SC_FORBIDDEN);
            }
            break;
        case "LOCK":
            lock(document, req, resp);
            break;
        case "UNLOCK":
            resp.setStatus(document != null && document.uncheckout(true, CALL_CONTEXT) ? HttpServletResponse.SC_NO_CONTENT : SC_LOCKED);
            break;
        case "DELETE":
            done(resp, node.delete(CALL_CONTEXT));
            break;
        case "MOVE":
            done(resp, node.move(userData, destination(req), CALL_CONTEXT));
            break;
        case "COPY":
            done(resp, node.copy(userData, destination(req), CALL_CONTEXT));
            break;
        default:
            resp.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
        }
    }

    private static void get(VFSDocumentNode document, boolean withContent, HttpServletRequest req, HttpServletResponse resp) throws IOException {
        long modifiedSince = req.getDateHeader("If-Modified-Since");
        if (modifiedSince > 0 && !document.isModifiedSince(new Date(modifiedSince), CALL_CONTEXT)) {
            resp.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
            return;
        }
        long size = document.getSize(CALL_CONTEXT);
        resp.setContentType(document.getMimeString(CALL_CONTEXT));
        resp.setDateHeader("Last-Modified", document.getDateLastModified(CALL_CONTEXT).getTime());
        resp.setHeader("Accept-Ranges", "bytes");
        Matcher range = RANGE.matcher(String.valueOf(req.getHeader("Range")));
        if (range.matches() && !(range.group(1).isEmpty() && range.group(2).isEmpty())) {
            long start = range.group(1).isEmpty() ? Math.max(0, size - Long.parseLong(range.group(2))) : Long.parseLong(range.group(1));
            long end = range.group(1).isEmpty() || range.group(2).isEmpty() ? size - 1 : Math.min(Long.parseLong(range.group(2)), size - 1);
            if (start > end) {
                resp.setHeader("Content-Range", "bytes */" + size);
                resp.sendError(HttpServletResponse.SC_REQUESTED_RANGE_NOT_SATISFIABLE);
                return;
            }
            resp.setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);
            resp.setHeader("Content-Range", "bytes " + start + "-" + end + "/" + size);
            resp.setContentLengthLong(end - start + 1);
            if (withContent) {
                document.emitContentRange(resp.getOutputStream(), start, end + 1, false, CALL_CONTEXT);
            }
        } else {
            resp.setContentLengthLong(size);
            if (withContent) {
                document.emitContent(resp.getOutputStream(), CALL_CONTEXT);
            }
        }
    }

    private static void lock(VFSDocumentNode document, HttpServletRequest req, HttpServletResponse resp) throws IOException {
        if (document == null) {
            resp.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
            return;
        }
        Matcher timeout = TIMEOUT.matcher(String.valueOf(req.getHeader("Timeout")));
        int minutes = timeout.find() ? Math.max(1, (Integer.parseInt(timeout.group(1)) + 59) / 60) : 60;
        int state = document.checkout(minutes, null, CALL_CONTEXT);
        if (state != 0) {
            resp.sendError(state == 1 ? SC_LOCKED : HttpServletResponse.SC_CONFLICT);
            return;
        }
        resp.setHeader("Lock-Token", "<" + document.getWebdavLockToken(null, CALL_CONTEXT) + ">");
        write(resp, new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><D:prop xmlns:D=\"DAV:\">").append(lockDiscovery(document)).append("</D:prop>"));
    }

    private static void appendResponse(StringBuilder xml, String href, VFSNode node) {
        xml.append("<D:response><D:href>").append(HtmlEncoder.encode(href)).append("</D:href><D:propstat><D:prop><D:displayname>")
                .append(HtmlEncoder.encode(node.getName(CALL_CONTEXT))).append("</D:displayname><D:getlastmodified>")
                .append(DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(node.getDateLastModified(CALL_CONTEXT).getTime()).atOffset(ZoneOffset.UTC)))
                .append("</D:getlastmodified>");
        if (node instanceof VFSDocumentNode) {
            VFSDocumentNode document = (VFSDocumentNode) node;
            xml.append("<D:resourcetype/><D:getcontentlength>").append(document.getSize(CALL_CONTEXT)).append("</D:getcontentlength><D:getcontenttype>")
                    .append(HtmlEncoder.encode(document.getMimeString(CALL_CONTEXT))).append("</D:getcontenttype>").append(lockDiscovery(document));
        } else {
            xml.append("<D:resourcetype><D:collection/></D:resourcetype>");
        }
        xml.append("</D:prop><D:status>HTTP/1.1 200 OK</D:status></D:propstat></D:response>");
    }

    private static String lockDiscovery(VFSDocumentNode document) {
        if (!document.isLocked()) {
            return "<D:lockdiscovery/>";
        }
        long seconds = Math.max(0, (document.getLockExpiry().getTime() - System.currentTimeMillis()) / 1000);
        return "<D:lockdiscovery><D:activelock><D:locktype><D:write/></D:locktype><D:lockscope><D:exclusive/></D:lockscope><D:depth>0</D:depth><D:owner>"
                + HtmlEncoder.encode(document.getLockOwner()) + "</D:owner><D:timeout>Second-" + seconds + "</D:timeout><D:locktoken><D:href>"
                + HtmlEncoder.encode(document.getWebdavLockToken(null, CALL_CONTEXT)) + "</D:href></D:locktoken></D:activelock></D:lockdiscovery>";
    }

    private String destination(HttpServletRequest req) {
        return requestedPath(req, URI.create(String.valueOf(req.getHeader("Destination"))).getRawPath());
    }

    /** The path below the servlet of a raw path from the server's root. */
    private String requestedPath(HttpServletRequest req, String rawPath) {
        return decode(preProcessRequestedPath(rawPath.substring(req.getContextPath().length())));
    }

    private static void done(HttpServletResponse resp, boolean done) {
        resp.setStatus(done ? HttpServletResponse.SC_NO_CONTENT : HttpServletResponse.SC_FORBIDDEN);
    }

    private static void write(HttpServletResponse resp, CharSequence xml) throws IOException {
        resp.setContentType("application/xml;charset=utf-8");
        resp.getWriter().write(xml.toString());
    }
}
