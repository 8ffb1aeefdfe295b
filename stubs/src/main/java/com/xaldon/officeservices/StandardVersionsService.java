/*
 * Stand-in for the office-protocol servlet library (see README): the Versions SOAP service's
 * GetVersions, a document's current and earlier versions.
 */
package com.xaldon.officeservices;

import com.xaldon.officeservices.exceptions.AuthenticationRequiredException;
import com.xaldon.officeservices.protocol.HtmlEncoder;
import com.xaldon.officeservices.protocol.SimpleSoapParser;
import com.xaldon.officeservices.protocol.VermeerReturnDictionary;
import com.xaldon.officeservices.vfs.VFSDocumentNode;
import com.xaldon.officeservices.vfs.VFSDocumentVersion;
import com.xaldon.officeservices.vfs.VFSNode;
import com.xaldon.officeservices.vfs.VirtualFileSystem;

import java.text.DateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

public abstract class StandardVersionsService extends SoapServlet {

    private static final long serialVersionUID = 1L;

    public abstract VirtualFileSystem getVirtualFileSystem(UserData userData) throws AuthenticationRequiredException;

    public abstract DateFormat getDateFormat();

    public abstract String getSettingsURL(UserData userData, String baseUrl, String filename);

    @Override
    protected String answer(String operation, SimpleSoapParser parser, UserData userData, HttpServletRequest request) throws AuthenticationRequiredException {
        if (!operation.equals("GetVersions")) {
            return unknown(operation);
        }
        String fileName = parser.getParameterValue("fileName");
        String path = getDocumentPath(fileName, request);
        VFSNode node = getVirtualFileSystem(userData).getNodeByPath(userData, path, CALL_CONTEXT);
        if (!(node instanceof VFSDocumentNode)) {
            throw new IllegalArgumentException("There is no document " + fileName);
        }
        VFSDocumentNode document = (VFSDocumentNode) node;
        VermeerReturnDictionary metaInfo = document.getVermeerMetaInfoDictionary(CALL_CONTEXT);
        String baseUrl = getSitePrefix(request) + getWebPath(request);
        String label = metaInfo.getValue("vti_sourcecontrolversion");
        StringBuilder results = new StringBuilder("<results><settings url=\"").append(HtmlEncoder.encode(getSettingsURL(userData, baseUrl, path))).append("\"/>");
        version(results, "@" + (label == null ? "1.0" : label.substring(1)), baseUrl + path, document.getDateLastModified(CALL_CONTEXT),
                metaInfo.getValue("vti_modifiedby"), document.getSize(CALL_CONTEXT));
        for (Object earlier : document.getVersions(CALL_CONTEXT)) {
            VFSDocumentVersion version = (VFSDocumentVersion) earlier;
            version(results, version.getVersionLabel(), baseUrl + path, version.getDateCreated(), version.getCreatedBy(), version.getSize());
        }
        return result(operation, results.append("</results>"));
    }

    private void version(StringBuilder results, String label, String url, Date created, String createdBy, long size) {
        results.append("<result version=\"").append(HtmlEncoder.encode(label)).append("\" url=\"").append(HtmlEncoder.encode(url)).append("\" created=\"")
                .append(HtmlEncoder.encode(getDateFormat().format(created))).append("\" createdBy=\"").append(HtmlEncoder.encode(createdBy))
                .append("\" size=\"").append(size).append("\" comments=\"\"/>");
    }
}
