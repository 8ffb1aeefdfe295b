/*
 * Checks that the editor's endpoint check calls a configured endpoint with its Basic credentials,
 * fills the URL and body templates, and reports the status and body it got back. A local
 * HttpServer echoes the method, URI, Authorization header and body, so the reported body shows
 * what was sent.
 */
package com.welvaren.rest.editor;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.welvaren.AbstractApiTest;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

class EditorEndpointCheckTest extends AbstractApiTest {

    @Test
    void callsAConfiguredEndpointWithItsBasicAuthAndReportsTheAnswer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            byte[] answer = (exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("Authorization") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            // The length is set from the byte count, so the client reads exactly the echoed bytes.
            exchange.sendResponseHeaders(201, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        try {
            Long basicAuthId = id(postJson("/enterprise/admin/basic-auths", "{\"name\":\"svc\",\"username\":\"svc\",\"password\":\"secret\",\"tenantId\":1}", admin()));
            // The endpoint's path /api/ is joined with the check's restUrl, and the basic auth
            // entry is linked by its id.
            Long endpointId = id(postJson("/enterprise/admin/endpoints", "{\"name\":\"local\",\"protocol\":\"http\",\"host\":\"localhost\",\"port\":\""
                    + server.getAddress().getPort() + "\",\"path\":\"/api/\",\"tenantId\":1,\"basicAuthId\":" + basicAuthId + "}", admin()));

            // ${id} with "a b" becomes a+b in the path, and ${total} goes into the JSON template
            // as the bare number 12. The 201 from the echo server is passed through as statusCode.
            postJson("/rest/editor/endpoint-check", "{\"httpMethod\":\"post\",\"endpointConfigurationId\":" + endpointId
                    + ",\"restUrl\":\"/orders/${id}\",\"urlValues\":{\"id\":\"a b\"},\"jsonTemplate\":\"{\\\"total\\\":${total}}\","
                    + "\"requestValues\":{\"total\":\"12\"}}", admin())
                .andExpect(jsonPath("$.statusCode").value(201))
                .andExpect(jsonPath("$.body").value("POST /api/orders/a+b Basic c3ZjOnNlY3JldA== {\"total\":12}"));
        } finally {
            // Stops the server with no delay, even when an assertion above fails.
            server.stop(0);
        }
        // A check that gives only a URL and no endpoint configuration is refused with 400.
        mockMvc.perform(post("/rest/editor/endpoint-check").with(admin()).contentType(MediaType.APPLICATION_JSON)
                .content("{\"restUrl\":\"http://localhost/\"}"))
            .andExpect(status().isBadRequest());
    }
}
