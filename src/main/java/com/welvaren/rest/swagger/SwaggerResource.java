/*
 * Serves the API description and the small JSON documents a Swagger UI fetches to configure
 * itself, all over GET as JSON strings. The API description comes from the injected SwaggerJson on
 * each request, while the resource list, UI settings and security settings are fixed literals
 * returned verbatim with status 200.
 */
package com.welvaren.rest.swagger;

import com.welvaren.util.SwaggerJson;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class SwaggerResource {

    /**
     * Single-entry resource list naming the group "enterprise"; both location and url point back
     * at the documentation endpoint below, which reads no parameters, so the group query string
     * does not change its body.
     */
    private static String swaggerResource = "[\n" +
        "  {\n" +
        "    \"name\": \"enterprise\",\n" +
        "    \"location\": \"/v3/api-docs?group=enterprise\",\n" +
        "    \"url\": \"/v3/api-docs?group=enterprise\",\n" +
        "    \"swaggerVersion\": \"3.0.3\"\n" +
        "  }\n" +
        "]";

    /**
     * UI settings as raw JSON: operations collapsed, APIs sorted alphabetically, models shown as
     * schema, and try-it-out allowed for five HTTP methods.
     */
    private static String uiConfiguration = "{\n" +
        "  \"docExpansion\": \"none\",\n" +
        "  \"apisSorter\": \"alpha\",\n" +
        "  \"defaultModelRendering\": \"schema\",\n" +
        "  \"supportedSubmitMethods\": [\n" +
        "    \"get\",\n" +
        "    \"post\",\n" +
        "    \"put\",\n" +
        "    \"delete\",\n" +
        "    \"patch\"\n" +
        "  ],\n" +
        "  \"jsonEditor\": false,\n" +
        "  \"showRequestHeaders\": true\n" +
        "}";

    /**
     * An empty JSON object, so the UI receives no security settings.
     */
    private static String securityConfiguration = "{}";

    private SwaggerJson swaggerJson;

    @Autowired
    public SwaggerResource(SwaggerJson swaggerJson) {
        this.swaggerJson = swaggerJson;
    }

    @RequestMapping(
        value = "/v3/api-docs",
        method = RequestMethod.GET,
        produces = {MediaType.APPLICATION_JSON_VALUE, "application/hal+json"})
    @ResponseBody
    public ResponseEntity<String> getDocumentation() throws IOException {
        // The body is whatever getJson returns at call time, with nothing cached here; an
        // IOException from it leaves the method rather than becoming an error response built here.
        return new ResponseEntity<>(swaggerJson.getJson(), HttpStatus.OK) ;
    }

    @RequestMapping(value = "/swagger-resources",
        method = RequestMethod.GET,
        produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public ResponseEntity<String> getSwaggerResource() {
        return new ResponseEntity<>(swaggerResource, HttpStatus.OK);
    }

    @RequestMapping(value = "/swagger-resources/configuration/ui",
        method = RequestMethod.GET,
        produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public ResponseEntity<String> getUIConfiguration() {
        return new ResponseEntity<>(uiConfiguration, HttpStatus.OK);
    }

    @RequestMapping(value = "/swagger-resources/configuration/security",
        method = RequestMethod.GET,
        produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public ResponseEntity<String> getSecurityConfiguration() {
        return new ResponseEntity<>(securityConfiguration, HttpStatus.OK);
    }

}
