/*
 * Stand-in for the office-protocol servlet library (see README): encodes one segment of a URL path.
 */
package com.xaldon.officeservices;

import java.nio.charset.StandardCharsets;

public class URLEncoder {

    public String encode(String segment) {
        return java.net.URLEncoder.encode(segment, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
