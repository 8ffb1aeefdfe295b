/*
 * Checks tenant administration: a tenant manager renames, deactivates and deletes tenants and
 * reads their event history, a tenant admin reaches only their own tenant, and any user of a
 * tenant can read its logo while only its admin may upload one. Each test creates fresh tenants,
 * and within a test the steps build on each other, since later calls rely on the users and events
 * the earlier ones made.
 */
package com.welvaren.api;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.welvaren.AbstractApiTest;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;

class ApiIdmTenantsResourceTest extends AbstractApiTest {

    @Test
    void aTenantManagerCreatesChangesAndDeletesTenants() throws Exception {
        Long tenantId = createTenant();
        // A single PUT changes both the name and the active flag, and the response reflects both.
        mockMvc.perform(put("/enterprise/admin/tenants/" + tenantId).with(admin()).contentType(MediaType.APPLICATION_JSON)
                .content("{\"name\":\"Renamed\",\"active\":false}"))
            .andExpect(jsonPath("$.name").value("Renamed"))
            .andExpect(jsonPath("$.active").value(false));
        // Events come newest first: the update at index 0, the creation at index 1.
        mockMvc.perform(get("/rest/tenants/" + tenantId + "/events").with(admin()))
            .andExpect(jsonPath("$[0].type").value("TENANT_UPDATED"))
            .andExpect(jsonPath("$[1].type").value("TENANT_CREATED"));

        // Adding a user makes this tenant non-empty, which the conflict on the next delete relies
        // on.
        String user = createUser(tenantId);
        // A tenant that still has a user cannot be deleted (409); a freshly created tenant without
        // users can, and afterwards reading it gives 404.
        mockMvc.perform(delete("/enterprise/admin/tenants/" + tenantId).with(admin())).andExpect(status().isConflict());
        Long emptyTenantId = createTenant();
        mockMvc.perform(delete("/enterprise/admin/tenants/" + emptyTenantId).with(admin())).andExpect(status().isOk());
        mockMvc.perform(get("/enterprise/admin/tenants/" + emptyTenantId).with(admin())).andExpect(status().isNotFound());
        // A plain user may not list tenants.
        mockMvc.perform(get("/enterprise/admin/tenants").with(as(user))).andExpect(status().isForbidden());
    }

    @Test
    void aTenantAdminManagesOnlyTheirOwnTenant() throws Exception {
        Long tenantId = createTenant();
        String tenantAdmin = createTenantAdmin(tenantId);
        // A tenant admin reads their own tenant but gets 403 both for another tenant and for the
        // full tenant list.
        mockMvc.perform(get("/enterprise/admin/tenants/" + tenantId).with(as(tenantAdmin))).andExpect(status().isOk());
        mockMvc.perform(get("/enterprise/admin/tenants/" + createTenant()).with(as(tenantAdmin))).andExpect(status().isForbidden());
        mockMvc.perform(get("/enterprise/admin/tenants").with(as(tenantAdmin))).andExpect(status().isForbidden());
    }

    @Test
    void storesTheLogoThatTheTenantsUsersSee() throws Exception {
        Long tenantId = createTenant();
        String tenantAdmin = createTenantAdmin(tenantId);
        byte[] logo = {'G', 'I', 'F', '8'};
        // The upload goes through the /rest path with a /text suffix, and its response is matched
        // as a raw string containing the file name rather than parsed as JSON.
        mockMvc.perform(multipart("/rest/tenants/" + tenantId + "/logo/text").file(new MockMultipartFile("file", "logo.gif", "image/gif", logo))
                .with(as(tenantAdmin)))
            .andExpect(content().string(org.hamcrest.Matchers.containsString("\"name\":\"logo.gif\"")));

        // A plain user of the tenant reads the logo back with the stored content type and the
        // exact bytes.
        mockMvc.perform(get("/enterprise/admin/tenants/" + tenantId + "/logo").with(as(createUser(tenantId))))
            .andExpect(content().contentType("image/gif"))
            .andExpect(content().bytes(logo));
        // The same upload through the /enterprise path by a plain user is refused.
        mockMvc.perform(multipart("/enterprise/admin/tenants/" + tenantId + "/logo").file(new MockMultipartFile("file", "logo.gif", "image/gif", logo))
                .with(as(createUser(tenantId))))
            .andExpect(status().isForbidden());
    }
}
