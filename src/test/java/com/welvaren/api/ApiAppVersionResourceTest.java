/*
 * Checks the version endpoint: with a valid admin login it reports major version 1, minor version
 * 0 and type bpmSuite, and both a request without credentials and one with a wrong password are
 * refused with 401.
 */
package com.welvaren.api;

import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.httpBasic;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.welvaren.AbstractApiTest;

import org.junit.jupiter.api.Test;

class ApiAppVersionResourceTest extends AbstractApiTest {

    @Test
    void tellsTheBuildsVersion() throws Exception {
        mockMvc.perform(get("/enterprise/app-version").with(admin()))
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.majorVersion").value("1"))
            .andExpect(jsonPath("$.minorVersion").value("0"))
            .andExpect(jsonPath("$.type").value("bpmSuite"));
    }

    @Test
    void refusesCallsWithoutAValidLogin() throws Exception {
        mockMvc.perform(get("/enterprise/app-version")).andExpect(status().isUnauthorized());
        mockMvc.perform(get("/enterprise/app-version").with(httpBasic("admin@example.com", "wrong")))
            .andExpect(status().isUnauthorized());
    }
}
