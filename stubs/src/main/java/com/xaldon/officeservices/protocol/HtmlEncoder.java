/*
 * Stand-in for the office-protocol servlet library (see README): escapes text for HTML and XML.
 */
package com.xaldon.officeservices.protocol;

import java.io.IOException;
import java.io.Writer;

import org.owasp.encoder.Encode;

public class HtmlEncoder {

    public static void writeEncoded(Writer writer, CharSequence text) throws IOException {
        writer.write(encode(text));
    }

    /** The text escaped for element content and quoted attributes; null gives an empty text. */
    public static String encode(Object text) {
        return text == null ? "" : Encode.forXml(text.toString());
    }
}
