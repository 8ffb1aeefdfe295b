/*
 * Stand-in for the office-protocol servlet library (see README): an item of a list, a row of
 * named columns.
 */
package com.xaldon.officeservices.lists;

import com.xaldon.officeservices.protocol.HtmlEncoder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class ListItem {

    private final Map<String, String> columns = new LinkedHashMap<>();

    public ListItem(String id, Date created, Date modified, String authorId, String author, String editorId, String editor, String version,
            boolean folder) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        columns.put("ows_ID", id);
        columns.put("ows_Created", format.format(created));
        columns.put("ows_Modified", format.format(modified));
        columns.put("ows_Author", authorId + ";#" + author);
        columns.put("ows_Editor", editorId + ";#" + editor);
        columns.put("ows_owshiddenversion", version);
        columns.put("ows_FSObjType", id + ";#" + (folder ? 1 : 0));
    }

    public void setNamedColumn(String name, String value) {
        columns.put(name, value);
    }

    /** The z:row element of the item. */
    public String toXml() {
        StringBuilder xml = new StringBuilder("<z:row");
        columns.forEach((name, value) -> xml.append(' ').append(name).append("=\"").append(HtmlEncoder.encode(value)).append('"'));
        return xml.append("/>").toString();
    }
}
