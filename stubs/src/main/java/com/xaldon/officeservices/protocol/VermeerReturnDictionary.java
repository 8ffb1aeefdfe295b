/*
 * Stand-in for the office-protocol servlet library (see README): the meta information of a
 * document or folder, as author.dll answers it.
 */
package com.xaldon.officeservices.protocol;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public abstract class VermeerReturnDictionary {

    private final Map<String, String> entries = new LinkedHashMap<>();

    /**
     * @param type S (string), I (integer), B (boolean) or T (time)
     */
    protected void put(String key, String type, Object value) {
        if (value instanceof Date) {
            SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy HH:mm:ss '-0000'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            value = format.format((Date) value);
        }
        if (value != null) {
            entries.put(key, type + "R|" + value);
        }
    }

    /** The value of an entry without its type, or null. */
    public String getValue(String key) {
        return entries.containsKey(key) ? entries.get(key).substring(3) : null;
    }

    public String toVermeer() {
        StringBuilder list = new StringBuilder("<ul>\n");
        entries.forEach((key, value) -> list.append("<li>").append(key).append("\n<li>").append(HtmlEncoder.encode(value)).append("\n"));
        return list.append("</ul>\n").toString();
    }
}
