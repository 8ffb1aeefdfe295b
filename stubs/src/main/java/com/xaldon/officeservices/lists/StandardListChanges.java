/*
 * Stand-in for the office-protocol servlet library (see README): the items of a list and the
 * token of its last change.
 */
package com.xaldon.officeservices.lists;

import com.xaldon.officeservices.protocol.HtmlEncoder;

import java.util.ArrayList;
import java.util.List;

public class StandardListChanges implements ListChanges {

    private final String minTimeBetweenSyncs;
    private final String lastChangeToken;
    private final List<ListItem> items = new ArrayList<>();

    public StandardListChanges(String minTimeBetweenSyncs, String lastChangeToken) {
        this.minTimeBetweenSyncs = minTimeBetweenSyncs;
        this.lastChangeToken = lastChangeToken;
    }

    public void addModifiedListItem(ListItem item) {
        items.add(item);
    }

    @Override
    public String toXml() {
        StringBuilder xml = new StringBuilder("<listitems xmlns:s=\"uuid:BDC6E3F0-6DA3-11d1-A2A3-00AA00C14882\" xmlns:dt=\"uuid:C2F41010-65B3-11d1-A29F-00AA00C14882\""
                + " xmlns:rs=\"urn:schemas-microsoft-com:rowset\" xmlns:z=\"#RowsetSchema\" MinTimeBetweenSyncs=\"")
                .append(HtmlEncoder.encode(minTimeBetweenSyncs)).append("\"><Changes LastChangeToken=\"").append(HtmlEncoder.encode(lastChangeToken))
                .append("\"/><rs:data ItemCount=\"").append(items.size()).append("\">");
        items.forEach(item -> xml.append(item.toXml()));
        return xml.append("</rs:data></listitems>").toString();
    }
}
