/*
 * Stand-in for the office-protocol servlet library (see README): the remote procedure calls on
 * author.dll that open the service, read the meta information of documents and folders, and get,
 * put, check out, undo the checkout of and check in a document. Each answer is an RPC packet.
 */
package com.xaldon.officeservices;

import com.xaldon.officeservices.exceptions.AuthenticationRequiredException;
import com.xaldon.officeservices.lists.CheckinType;
import com.xaldon.officeservices.protocol.HtmlEncoder;
import com.xaldon.officeservices.protocol.VermeerRequest;
import com.xaldon.officeservices.vfs.VFSDocumentNode;
import com.xaldon.officeservices.vfs.VFSNode;
import com.xaldon.officeservices.vfs.VirtualFileSystem;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class StandardAuthorService extends OfficeServlet {

    private static final long serialVersionUID = 1L;

    public abstract VirtualFileSystem getVirtualFileSystem(UserData userData) throws AuthenticationRequiredException;

    /** The name of the service that "open service" answers. */
    protected String getServiceName(VermeerRequest vermeerRequest) {
        String serviceName = vermeerRequest.getParameter("service_name");
        return serviceName == null || serviceName.isEmpty() ? "/" : serviceName;
    }

    @Override
    protected void handle(UserData userData, HttpServletRequest req, HttpServletResponse resp) throws IOException, AuthenticationRequiredException {
        VermeerRequest request = new VermeerRequest(req);
        VirtualFileSystem fileSystem = getVirtualFileSystem(userData);
        String method = request.getMethod().split(":")[0];
        StringBuilder packet = new StringBuilder("<html><head><title>vermeer RPC packet</title></head>\n<body>\n<p>method=")
                .append(HtmlEncoder.encode(request.getMethod())).append("\n");
        resp.setContentType("application/x-vermeer-rpc");
        if (method.equals("open service")) {
            VFSNode root = fileSystem.getNodeByPath(userData, "", CALL_CONTEXT);
            packet.append("<p>service=\n<ul>\n<li>service_name=").append(HtmlEncoder.encode(getServiceName(request))).append("\n<li>meta_info=\n")
                    .append(root.getVermeerMetaInfoDictionary(CALL_CONTEXT).toVermeer()).append("</ul>\n");
        } else if (method.equals("getDocsMetaInfo")) {
            StringBuilder documents = new StringBuilder();
            StringBuilder folders = new StringBuilder();
            StringBuilder failed = new StringBuilder();
            for (String url : request.getList("url_list")) {
                VFSNode node = fileSystem.getNodeByPath(userData, getDocumentPath(url, req), CALL_CONTEXT);
                if (node == null) {
                    failed.append("<li>").append(HtmlEncoder.encode(url)).append("\n");
                } else {
                    (node instanceof VFSDocumentNode ? documents : folders).append("<ul>\n<li>url=").append(HtmlEncoder.encode(url)).append("\n<li>meta_info=\n")
                            .append(node.getVermeerMetaInfoDictionary(CALL_CONTEXT).toVermeer()).append("</ul>\n");
                }
            }
            packet.append("<p>document_list=\n<ul>\n").append(documents).append("</ul>\n<p>urldirs=\n<ul>\n").append(folders).append("</ul>\n");
            if (failed.length() > 0) {
                packet.append("<p>failedUrls=\n<ul>\n").append(failed).append("</ul>\n");
            }
        } else {
            String name = request.getDocumentName();
            VFSNode node = fileSystem.getNodeByPath(userData, getDocumentPath(name, req), CALL_CONTEXT);
            String error = document(method, node, request, userData, req);
            if (error != null) {
                packet.append("<p>status=\n<ul>\n<li>status=1\n<li>osstatus=0\n<li>msg=").append(HtmlEncoder.encode(error)).append("\n<li>osmsg=\n</ul>\n");
            } else {
                packet.append("<p>message=successfully done ").append(HtmlEncoder.encode(method)).append("\n<p>document=\n<ul>\n<li>document_name=")
                        .append(HtmlEncoder.encode(name)).append("\n<li>meta_info=\n").append(node.getVermeerMetaInfoDictionary(CALL_CONTEXT).toVermeer())
                        .append("</ul>\n");
            }
            if (error == null && method.equals("get document")) {
                resp.getOutputStream().write(packet.append("</body>\n</html>\n").toString().getBytes(StandardCharsets.UTF_8));
                ((VFSDocumentNode) node).emitContent(resp.getOutputStream(), CALL_CONTEXT);
                return;
            }
        }
        resp.getOutputStream().write(packet.append("</body>\n</html>\n").toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Does a method on a document.
     *
     * @return null when it is done, else why not
     */
    private String document(String method, VFSNode node, VermeerRequest request, UserData userData, HttpServletRequest req) {
        if (!method.matches("(get|put|checkout|uncheckout|checkin) document")) {
            return "The method " + method + " is not offered";
        }
        if (!(node instanceof VFSDocumentNode)) {
            return "There is no document " + request.getDocumentName();
        }
        VFSDocumentNode document = (VFSDocumentNode) node;
        switch (method) {
        case "get document":
            return null;
        case "put document":
            return heldByAnother(document, userData) ? "The document is locked or checked out by " + (document.isLocked() ? document.getLockOwner() : document.getCheckoutOwner())
                    : document.storeContent(request, CALL_CONTEXT) ? null : "The document could not be stored";
        case "checkout document":
            String timeout = request.getParameter("timeout");
            int state = document.checkout(timeout == null ? 0 : Integer.parseInt(timeout), null, CALL_CONTEXT);
            return state == 0 ? null : state == 1 ? "The document is locked or checked out by another user" : "The document could not be checked out";
        case "uncheckout document":
            return document.uncheckout(Boolean.parseBoolean(request.getParameter("rlsshortterm")), CALL_CONTEXT) ? null : "The checkout could not be undone";
        default:
            return document.checkin(request.getParameter("comment"), Boolean.parseBoolean(request.getParameter("keep_checked_out")), CALL_CONTEXT,
                    CheckinType.MAJOR) ? null : "The document could not be checked in";
        }
    }
}
