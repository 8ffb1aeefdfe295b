/*
 * Checks that GET /configurations returns an empty JSON object when no feature is on; the strict
 * flag makes any extra key fail.
 */
package com.welvaren.repo.auth;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.welvaren.AbstractApiTest;

import org.junit.jupiter.api.Test;

class ConfigurationsControllerTest extends AbstractApiTest {

    @Test
    void listsNoFeatureWhenNoneIsSwitchedOn() throws Exception {
        mockMvc.perform(get("/configurations")).andExpect(content().json("{}", true));
    }
}
