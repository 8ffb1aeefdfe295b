/*
 * Checks what an ordinary user of a tenant can look up about its groups: a name filter, lookups by
 * external id with and without case sensitivity, a group's members, and refusal for a user from
 * another tenant.
 */
package com.welvaren.api;

import static org.hamcrest.Matchers.contains;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.welvaren.AbstractApiTest;

import org.junit.jupiter.api.Test;

class ApiEditorGroupsResourceTest extends AbstractApiTest {

    @Test
    void everyUserLooksUpTheFunctionalGroupsOfTheirTenant() throws Exception {
        Long tenantId = createTenant();
        String user = createUser(tenantId);
        // Three groups are made in the tenant: Sales with an external id, Support with no type
        // given, and Sales admins with type 0.
        Long sales = id(postJson("/enterprise/admin/groups", "{\"name\":\"Sales\",\"externalId\":\"SALES-1\",\"tenantId\":" + tenantId + "}", admin()));
        postJson("/enterprise/admin/groups", "{\"name\":\"Support\",\"tenantId\":" + tenantId + "}", admin());
        postJson("/enterprise/admin/groups", "{\"name\":\"Sales admins\",\"type\":0,\"tenantId\":" + tenantId + "}", admin());
        postJson("/enterprise/admin/groups/" + sales + "/members/" + userId(user), "", admin());

        // Sales admins also matches the filter sal but is not returned, and Support does not
        // match, so Sales is the only result.
        mockMvc.perform(get("/enterprise/groups").param("filter", "sal").with(as(user)))
            .andExpect(jsonPath("$.data[*].name", contains("Sales")));
        // The lower-case external id finds Sales only through the case-insensitive parameter; the
        // exact-match parameter below finds nothing.
        mockMvc.perform(get("/rest/workflow-groups").param("externalIdCaseInsensitive", "sales-1").with(as(user)))
            .andExpect(jsonPath("$.data[*].id", contains(sales.intValue())));
        mockMvc.perform(get("/rest/workflow-groups").param("externalId", "sales-1").with(as(user)))
            .andExpect(jsonPath("$.total").value(0));
        mockMvc.perform(get("/enterprise/groups/" + sales + "/users").with(as(user)))
            .andExpect(jsonPath("$.data[*].email", contains(user)));
        // A user from a different tenant asking for this group's members is refused with 403.
        mockMvc.perform(get("/enterprise/groups/" + sales + "/users").with(as(createUser(createTenant()))))
            .andExpect(status().isForbidden());
    }
}
