/*
 * Stand-in for the office-protocol servlet library (see README): the user that a document
 * workspace answer names.
 */
package com.xaldon.officeservices.dws;

import com.xaldon.officeservices.protocol.HtmlEncoder;

public class DwsUserInfo {

    private final String xml;

    public DwsUserInfo(String id, String loginName, String name, String email, boolean domainGroup) {
        xml = "<User><ID>" + HtmlEncoder.encode(id) + "</ID><Name>" + HtmlEncoder.encode(name) + "</Name><LoginName>" + HtmlEncoder.encode(loginName)
                + "</LoginName><Email>" + HtmlEncoder.encode(email) + "</Email><IsDomainGroup>" + (domainGroup ? "True" : "False")
                + "</IsDomainGroup></User>";
    }

    public String toXml() {
        return xml;
    }
}
