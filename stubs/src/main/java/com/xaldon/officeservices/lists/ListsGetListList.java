/*
 * Stand-in for the office-protocol servlet library (see README): a list, as GetList answers it.
 */
package com.xaldon.officeservices.lists;

import com.xaldon.officeservices.protocol.HtmlEncoder;

public class ListsGetListList {

    private final String xml;

    public ListsGetListList(int serverTemplate, String id, String title, String description, String rootFolder, String webFullUrl) {
        xml = "<List ID=\"" + HtmlEncoder.encode(id) + "\" Title=\"" + HtmlEncoder.encode(title) + "\" Description=\"" + HtmlEncoder.encode(description)
                + "\" ServerTemplate=\"" + serverTemplate + "\" RootFolder=\"" + HtmlEncoder.encode(rootFolder) + "\" WebFullUrl=\""
                + HtmlEncoder.encode(webFullUrl) + "\"/>";
    }

    public String toXml() {
        return xml;
    }
}
