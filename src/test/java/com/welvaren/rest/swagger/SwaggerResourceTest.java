/*
 * Checks the generated OpenAPI document and the Swagger resource list: /enterprise/app-version has
 * a GET operation, /rest/license is absent, and the first listed resource points at the enterprise
 * group of /v3/api-docs.
 */
package com.welvaren.rest.swagger;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.welvaren.AbstractApiTest;

import org.junit.jupiter.api.Test;

class SwaggerResourceTest extends AbstractApiTest {

    @Test
    void describesThePublicApiOnly() throws Exception {
        mockMvc.perform(get("/v3/api-docs"))
            .andExpect(jsonPath("$.paths['/enterprise/app-version'].get").exists())
            .andExpect(jsonPath("$.paths['/rest/license']").doesNotExist());
        mockMvc.perform(get("/swagger-resources"))
            .andExpect(jsonPath("$[0].url").value("/v3/api-docs?group=enterprise"));
    }
}
