/*
 * Stand-in for the office-protocol servlet library (see README): a remote procedure call to
 * author.dll. The body's first line holds the form-encoded parameters; what follows it is the
 * document that the call attaches.
 */
package com.xaldon.officeservices.protocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

public class VermeerRequest {

    private static final Pattern DOCUMENT_NAME = Pattern.compile("document_name=([^;\\]]*)");

    private final Map<String, String> parameters = new HashMap<>();

    private final InputStream attachedFile;

    public VermeerRequest(HttpServletRequest request) throws IOException {
        attachedFile = request.getInputStream();
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = attachedFile.read(); b != -1 && b != '\n'; b = attachedFile.read()) {
            line.write(b);
        }
        String form = line.size() > 0 ? line.toString(StandardCharsets.UTF_8).trim() : String.valueOf(request.getQueryString());
        for (String pair : form.split("&")) {
            String[] nameAndValue = pair.split("=", 2);
            parameters.put(URLDecoder.decode(nameAndValue[0], StandardCharsets.UTF_8),
                    nameAndValue.length > 1 ? URLDecoder.decode(nameAndValue[1], StandardCharsets.UTF_8) : "");
        }
    }

    /** The whole method parameter, such as "open service:6.0.2.5420". */
    public String getMethod() {
        return parameters.getOrDefault("method", "");
    }

    public String getParameter(String name) {
        return parameters.get(name);
    }

    /** The document_name parameter, or the name within the document parameter. */
    public String getDocumentName() {
        Matcher document = DOCUMENT_NAME.matcher(parameters.getOrDefault("document", ""));
        return parameters.containsKey("document_name") ? getParameter("document_name") : document.find() ? document.group(1) : null;
    }

    /** The items of a list parameter such as [a;b]. */
    public List<String> getList(String name) {
        String list = parameters.getOrDefault(name, "").replaceAll("^\\[|\\]$", "");
        return list.isEmpty() ? Collections.emptyList() : Arrays.asList(list.split(";"));
    }

    public InputStream getAttachedFileInputStream() {
        return attachedFile;
    }
}
