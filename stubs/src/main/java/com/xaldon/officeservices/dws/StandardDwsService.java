/*
 * Stand-in for the office-protocol servlet library (see README): the document workspace SOAP
 * service's GetDwsMetaData: a document's links and the current user.
 */
package com.xaldon.officeservices.dws;

import com.xaldon.officeservices.SoapServlet;
import com.xaldon.officeservices.UserData;
import com.xaldon.officeservices.protocol.HtmlEncoder;
import com.xaldon.officeservices.protocol.SimpleSoapParser;

import javax.servlet.http.HttpServletRequest;

public abstract class StandardDwsService extends SoapServlet {

    private static final long serialVersionUID = 1L;

    public abstract String getUserInfoUrl(String server, String doc, String idString);

    public abstract String getPermsUrl(String server, String doc, String idString);

    public abstract String getSettingUrl(String server, String doc, String idString);

    public abstract String getSubscribeUrl(String server, String doc, String idString);

    protected abstract DwsUserInfo getUserInfo(UserData userData);

    @Override
    protected String answer(String operation, SimpleSoapParser parser, UserData userData, HttpServletRequest request) {
        if (!operation.equals("GetDwsMetaData")) {
            return unknown(operation);
        }
        String server = getSitePrefix(request);
        String doc = String.valueOf(parser.getParameterValue("document"));
        String id = parser.getParameterValue("id");
        String results = "<Results><SubscribeUrl>" + HtmlEncoder.encode(getSubscribeUrl(server, doc, id)) + "</SubscribeUrl><MtgInstance/><SettingUrl>"
                + HtmlEncoder.encode(getSettingUrl(server, doc, id)) + "</SettingUrl><PermsUrl>" + HtmlEncoder.encode(getPermsUrl(server, doc, id))
                + "</PermsUrl><UserInfoUrl>" + HtmlEncoder.encode(getUserInfoUrl(server, doc, id)) + "</UserInfoUrl><DocUrl>" + HtmlEncoder.encode(doc)
                + "</DocUrl><Minimal>" + HtmlEncoder.encode(parser.getParameterValue("minimal")) + "</Minimal><Results><Title>"
                + HtmlEncoder.encode(doc.substring(doc.lastIndexOf('/') + 1)) + "</Title>" + getUserInfo(userData).toXml() + "</Results></Results>";
        return result(operation, HtmlEncoder.encode(results));
    }
}
