/*
 * Checks that the admin idm-info endpoint answers the platform administrator with the plain text
 * ldap and refuses an ordinary user of a new tenant with 403.
 */
package com.welvaren.rest.idm;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.welvaren.AbstractApiTest;

import org.junit.jupiter.api.Test;

class IdmInfoResourceTest extends AbstractApiTest {

    @Test
    void tellsAdministratorsTheIdentitySource() throws Exception {
        mockMvc.perform(get("/rest/admin/idm-info").with(admin())).andExpect(content().string("ldap"));
        mockMvc.perform(get("/rest/admin/idm-info").with(as(createUser(createTenant())))).andExpect(status().isForbidden());
    }
}
