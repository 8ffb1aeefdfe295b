/*
 * Stand-in for the office-protocol servlet library (see README): the Webs SOAP service: webs,
 * content types, and the web of a page's URL among the service prefixes.
 */
package com.xaldon.officeservices;

import com.xaldon.officeservices.exceptions.AuthenticationRequiredException;
import com.xaldon.officeservices.protocol.HtmlEncoder;
import com.xaldon.officeservices.protocol.SimpleSoapParser;
import com.xaldon.officeservices.protocol.SoapParameter;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public abstract class StandardWebsService extends SoapServlet {

    private static final long serialVersionUID = 1L;

    /** The paths from the server's root of the webs that this server holds. */
    public abstract List<?> getServicePrefixes(SimpleSoapParser parser, HttpServletRequest request);

    protected abstract String getServerUrl(HttpServletRequest request);

    public abstract List<?> getWebCollection(SimpleSoapParser parser, HttpServletRequest request);

    protected abstract GetWebWebDescription getWebResult(UserData userData, String webUrl, SimpleSoapParser parser, HttpServletRequest request);

    public abstract WebsGetContentTypesContentType[] getContentTypes(SimpleSoapParser parser, HttpServletRequest request);

    protected abstract WebsGetContentTypeContentType getContentType(UserData userData, String contentTypeId, HttpServletRequest request)
            throws AuthenticationRequiredException;

    protected abstract boolean updateContentTypeXmlDocument(UserData userData, String contentTypeId, SoapParameter newDocument, HttpServletRequest request)
            throws AuthenticationRequiredException;

    @Override
    protected String answer(String operation, SimpleSoapParser parser, UserData userData, HttpServletRequest request) throws AuthenticationRequiredException {
        StringBuilder list = new StringBuilder();
        String contentTypeId = parser.getParameterValue("contentTypeId");
        switch (operation) {
        case "GetWebCollection":
            List<?> webs = getWebCollection(parser, request);
            if (webs != null) {
                webs.forEach(web -> list.append("<Web Url=\"").append(HtmlEncoder.encode(web)).append("\"/>"));
            }
            return result(operation, "<Webs>" + list + "</Webs>");
        case "GetWeb":
            String webUrl = parser.getParameterValue("webUrl");
            required(getWebResult(userData, webUrl, parser, request), "There is no web at " + webUrl);
            return result(operation, "<Web/>");
        case "GetContentTypes":
            WebsGetContentTypesContentType[] contentTypes = getContentTypes(parser, request);
            for (int i = 0; contentTypes != null && i < contentTypes.length; i++) {
                list.append("<ContentType/>");
            }
            return result(operation, "<ContentTypes>" + list + "</ContentTypes>");
        case "GetContentType":
            required(getContentType(userData, contentTypeId, request), "There is no content type " + contentTypeId);
            return result(operation, "<ContentType/>");
        case "UpdateContentTypeXmlDocument":
            required(updateContentTypeXmlDocument(userData, contentTypeId, parser.getParameter("newDocument"), request),
                    "The content type " + contentTypeId + " is not updated");
            return result(operation, "<Success/>");
        case "WebUrlFromPageUrl":
            String pageUrl = parser.getParameterValue("pageUrl");
            String serverUrl = getServerUrl(request);
            String path = pageUrl != null && pageUrl.regionMatches(true, 0, serverUrl, 0, serverUrl.length()) ? pageUrl.substring(serverUrl.length())
                    : String.valueOf(pageUrl);
            String web = null;
            for (Object prefix : getServicePrefixes(parser, request)) {
                if ((path.equals(prefix) || path.startsWith(prefix + "/")) && (web == null || web.length() < prefix.toString().length())) {
                    web = prefix.toString();
                }
            }
            return result(operation, HtmlEncoder.encode(serverUrl + required(web, "No web holds " + pageUrl)));
        default:
            return unknown(operation);
        }
    }
}
