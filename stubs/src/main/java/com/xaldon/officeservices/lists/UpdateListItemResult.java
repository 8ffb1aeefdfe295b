/*
 * Stand-in for the office-protocol servlet library (see README): the result of one method of a
 * batch: the item it changed, or an error code.
 */
package com.xaldon.officeservices.lists;

import com.xaldon.officeservices.protocol.HtmlEncoder;

public class UpdateListItemResult {

    private final String xml;

    public UpdateListItemResult(String methodId, String cmd, String listName, String itemId, ListItem item) {
        xml = start(methodId, cmd, 0) + item.toXml() + "</Result>";
    }

    public UpdateListItemResult(String methodId, String cmd, String listName, int errorCode) {
        xml = start(methodId, cmd, errorCode) + "</Result>";
    }

    private static String start(String methodId, String cmd, int errorCode) {
        return "<Result ID=\"" + HtmlEncoder.encode(methodId + "," + cmd) + "\"><ErrorCode>" + String.format("0x%08x", errorCode) + "</ErrorCode>";
    }

    public String toXml() {
        return xml;
    }
}
