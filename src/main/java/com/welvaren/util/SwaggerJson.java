package com.welvaren.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;

import org.springdoc.webmvc.api.OpenApiWebMvcResource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The OpenAPI description of the public API (/enterprise/**), as springdoc builds it for the
 * current request.
 */
@Component
public class SwaggerJson {

    /**
     * Passed to springdoc as the path of the API description.
     */
    private static final String API_DOCS_PATH = "/v3/api-docs";

    /**
     * The injected request stands for the request being served, so the description is built for
     * that request and its locale.
     */
    @Autowired
    protected OpenApiWebMvcResource openApiResource;

    @Autowired
    protected HttpServletRequest request;

    public String getJson() throws IOException {
        byte[] json = openApiResource.openapiJson(request, API_DOCS_PATH, request.getLocale());
        // springdoc returns the JSON as bytes, which are decoded as UTF-8.
        return new String(json, StandardCharsets.UTF_8);
    }
}
