/*
 * Stand-in for the office-protocol servlet library (see README): the Copy SOAP service's GetItem,
 * a document's fields and content.
 */
package com.xaldon.officeservices;

import com.xaldon.officeservices.exceptions.AuthenticationRequiredException;
import com.xaldon.officeservices.protocol.SimpleSoapParser;
import com.xaldon.officeservices.vfs.VFSDocumentNode;
import com.xaldon.officeservices.vfs.VFSNode;
import com.xaldon.officeservices.vfs.VirtualFileSystem;

import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public abstract class StandardCopyService extends SoapServlet {

    private static final long serialVersionUID = 1L;

    public abstract VirtualFileSystem getVirtualFileSystem(UserData userData) throws AuthenticationRequiredException;

    protected abstract List<FieldInformation> getFieldInformations(UserData userData, VFSDocumentNode document);

    @Override
    protected String answer(String operation, SimpleSoapParser parser, UserData userData, HttpServletRequest request) throws AuthenticationRequiredException {
        if (!operation.equals("GetItem")) {
            return unknown(operation);
        }
        String url = parser.getParameterValue("Url");
        VFSNode node = getVirtualFileSystem(userData).getNodeByPath(userData, getDocumentPath(url, request), CALL_CONTEXT);
        if (!(node instanceof VFSDocumentNode)) {
            throw new IllegalArgumentException("There is no document " + url);
        }
        StringBuilder fields = new StringBuilder();
        getFieldInformations(userData, (VFSDocumentNode) node).forEach(field -> fields.append("<FieldInformation/>"));
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        ((VFSDocumentNode) node).emitContent(content, CALL_CONTEXT);
        return result(operation, 0) + "<Fields>" + fields + "</Fields><Stream>" + Base64.getEncoder().encodeToString(content.toByteArray()) + "</Stream>";
    }
}
