/*
 * Covers user administration: reading a single user, filtered and summarised listing, bulk status
 * changes, the case-insensitive check for a taken email, and how far a tenant admin's rights
 * reach. Users are made fresh in each test, so counts such as a total of 2 hold only within the
 * tenant that test creates.
 */
package com.welvaren.api;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.welvaren.AbstractApiTest;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

class ApiIdmUsersResourceTest extends AbstractApiTest {

    @Test
    void createsFiltersAndUpdatesUsers() throws Exception {
        Long tenantId = createTenant();
        String ann = createUser(tenantId);
        String bob = createUser(tenantId);

        // A newly created user is reported as active and of type ENTERPRISE.
        mockMvc.perform(get("/enterprise/admin/users/" + userId(ann)).with(admin()))
            .andExpect(jsonPath("$.status").value("active"))
            .andExpect(jsonPath("$.type").value("ENTERPRISE"));
        // The test expects the first eight characters of bob's email to match bob alone within the
        // tenant, and summary=true to leave the status field out of each entry.
        mockMvc.perform(get("/enterprise/admin/users").param("tenantId", tenantId.toString()).param("filter", bob.substring(0, 8))
                .param("summary", "true").with(admin()))
            .andExpect(jsonPath("$.total").value(1))
            .andExpect(jsonPath("$.data[0].email").value(bob))
            .andExpect(jsonPath("$.data[0].status").doesNotExist());

        // One PUT sets the status of both users, listed by id.
        mockMvc.perform(put("/enterprise/admin/users").with(admin()).contentType(MediaType.APPLICATION_JSON)
                .content("{\"users\":[" + userId(ann) + "," + userId(bob) + "],\"status\":\"inactive\"}"))
            .andExpect(status().isOk());
        // Both users now match the inactive filter; the sort parameter only has to be accepted
        // here, since the order is not checked.
        mockMvc.perform(get("/enterprise/admin/users").param("tenantId", tenantId.toString()).param("status", "inactive")
                .param("sort", "email-desc").with(admin()))
            .andExpect(jsonPath("$.total").value(2));
        // An inactive user can no longer authenticate, so even their own profile returns 401.
        mockMvc.perform(get("/enterprise/profile").with(as(ann))).andExpect(status().isUnauthorized());
    }

    @Test
    void refusesAnEmailThatIsTaken() throws Exception {
        String ann = createUser(createTenant());
        // Sending the upper-cased form of an existing email still conflicts, so the uniqueness
        // check ignores case.
        mockMvc.perform(post("/enterprise/admin/users")
                .with(admin()).contentType(MediaType.APPLICATION_JSON).content("{\"email\":\"" + ann.toUpperCase() + "\"}"))
            .andExpect(status().isConflict());
    }

    @Test
    void onlyAdministratorsManageUsersAndATenantAdminOnlyTheirTenant() throws Exception {
        Long tenantId = createTenant();
        String plainUser = createUser(tenantId);
        String tenantAdmin = createTenantAdmin(tenantId);
        String otherTenantsUser = createUser(createTenant());

        mockMvc.perform(get("/enterprise/admin/users").with(as(plainUser))).andExpect(status().isForbidden());
        // The tenant admin's list holds only their tenant's two users, the plain user and the
        // admin, and not the user of the other tenant.
        mockMvc.perform(get("/enterprise/admin/users").with(as(tenantAdmin)))
            .andExpect(jsonPath("$.total").value(2));
        // Reading a user of another tenant by id is refused.
        mockMvc.perform(get("/enterprise/admin/users/" + userId(otherTenantsUser)).with(as(tenantAdmin)))
            .andExpect(status().isForbidden());
    }
}
