package com.welvaren.model.component;

import org.springframework.stereotype.Component;

/**
 * The simple type of a file, for showing it: image, pdf, word, excel, powerpoint, text or content.
 */
@Component
public class SimpleContentTypeMapper {

    /**
     * Case-insensitive; null maps to content. Checks run in order and the first match wins.
     */
    public String getSimpleTypeForMimeType(String mimeType) {
        String type = mimeType != null ? mimeType.toLowerCase() : "";
        if (type.startsWith("image/")) {
            return "image";
        }
        if (type.equals("application/pdf")) {
            return "pdf";
        }
        // Substring tests, so a type holding both word and spreadsheet counts as word, not excel.
        if (type.contains("word")) {
            return "word";
        }
        if (type.contains("excel") || type.contains("spreadsheet")) {
            return "excel";
        }
        if (type.contains("powerpoint") || type.contains("presentation")) {
            return "powerpoint";
        }
        return type.startsWith("text/") ? "text" : "content";
    }
}
