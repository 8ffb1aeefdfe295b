/*
 * Checks the system-property endpoints for an ordinary tenant user. One flag applies to the whole
 * program, and two settings are stored per tenant through the admin tenant-config endpoint and
 * read back under both the enterprise and rest prefixes.
 */
package com.welvaren.api;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.welvaren.AbstractApiTest;

import org.junit.jupiter.api.Test;

class ApiSystemPropertiesResourceTest extends AbstractApiTest {

    @Test
    void tellsTheProgramsAndATenantsSettings() throws Exception {
        Long tenantId = createTenant();
        String user = createUser(tenantId);
        // Each setting is saved as a key and a string value for one tenant id. The reads below
        // find them by tenant id in the path.
        postJson("/rest/admin/tenant-config", "{\"tenantId\":" + tenantId + ",\"key\":\"global.date.format\",\"value\":\"D-M-YYYY\"}", admin());
        postJson("/rest/admin/tenant-config", "{\"tenantId\":" + tenantId + ",\"key\":\"involved.users.can.edit.forms\",\"value\":\"true\"}", admin());

        mockMvc.perform(get("/enterprise/system/properties").with(as(user))).andExpect(jsonPath("$.allowInvolveByEmail").value(true));
        mockMvc.perform(get("/rest/system/properties/global-date-format/" + tenantId).with(as(user)))
            .andExpect(jsonPath("$.globalDateFormat").value("D-M-YYYY"));
        // This endpoint answers with the bare value as the body, not a JSON object, so the check
        // is done on the string.
        mockMvc.perform(get("/enterprise/system/properties/involved-users-can-edit-forms/" + tenantId).with(as(user)))
            .andExpect(content().string("true"));
        // Tenant 1 is given no such setting in this test, so the read falls back to false.
        mockMvc.perform(get("/rest/system/properties/involved-users-can-edit-forms/1").with(as(user)))
            .andExpect(content().string("false"));
    }
}
