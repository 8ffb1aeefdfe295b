/*
 * Checks that a tenant property overrides a system default and that deleting it restores the
 * default. A new tenant's administrator creates a password minimum length property and is refused
 * a second one with the same key. The property is then updated, listed, kept from another tenant's
 * administrator and deleted. After each change, the platform admin reads the tenant's password
 * constraints to see the effective value.
 */
package com.welvaren.rest.idm;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.welvaren.AbstractApiTest;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

class IdmTenantConfigResourceTest extends AbstractApiTest {

    @Test
    void aTenantsPropertiesOverrideTheDefaults() throws Exception {
        Long tenantId = createTenant();
        String tenantAdmin = createTenantAdmin(tenantId);
        String constraints = "/enterprise/system/properties/password-validation-constraints/" + tenantId;
        // With no override yet, the tenant sees the default minimum length of 8.
        mockMvc.perform(get(constraints).with(admin())).andExpect(jsonPath("$.minLength").value(8));

        Long propertyId = id(postJson("/rest/admin/tenant-config", "{\"key\":\"password.min.length\",\"value\":\"12\"}", as(tenantAdmin)));
        // A second property with the same key is refused with 409, so the stored value stays 12.
        mockMvc.perform(post("/rest/admin/tenant-config").with(as(tenantAdmin)).contentType(MediaType.APPLICATION_JSON)
                .content("{\"key\":\"password.min.length\",\"value\":\"14\"}"))
            .andExpect(status().isConflict());
        // The tenant's value 12 now replaces the default in the constraints.
        mockMvc.perform(get(constraints).with(admin())).andExpect(jsonPath("$.minLength").value(12));
        mockMvc.perform(put("/rest/admin/tenant-config/" + propertyId).with(as(tenantAdmin)).contentType(MediaType.APPLICATION_JSON)
                .content("{\"value\":\"10\"}"))
            .andExpect(jsonPath("$.value").value("10"));
        // Filtering the listing by propertyKey returns the updated value 10.
        mockMvc.perform(get("/rest/admin/tenant-config").param("propertyKey", "password.min.length").with(as(tenantAdmin)))
            .andExpect(jsonPath("$.data[0].value").value("10"));

        // An administrator of another tenant gets 403, so the property survives until the next
        // delete.
        mockMvc.perform(delete("/rest/admin/tenant-config/" + propertyId).with(as(createTenantAdmin(createTenant()))))
            .andExpect(status().isForbidden());
        mockMvc.perform(delete("/rest/admin/tenant-config/" + propertyId).with(as(tenantAdmin))).andExpect(status().isOk());
        // Once the property is deleted, the constraint falls back to the default of 8.
        mockMvc.perform(get(constraints).with(admin())).andExpect(jsonPath("$.minLength").value(8));
    }
}
