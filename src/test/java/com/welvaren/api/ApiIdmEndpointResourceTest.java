/*
 * Tests how administrators manage basic-auth records and endpoints in their own tenant, and what
 * an editor sees of those endpoints. The first test creates, renames, lists and deletes both kinds
 * of record as a tenant admin, mixing /enterprise and /rest paths for the same resources; the
 * second sets them up as the global admin and reads them through the editor routes. Endpoints
 * refer to basic auths by id, so each basic auth is created before the endpoint that uses it.
 */
package com.welvaren.api;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.welvaren.AbstractApiTest;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

class ApiIdmEndpointResourceTest extends AbstractApiTest {

    @Test
    void administratorsManageBasicAuthsAndEndpointsOfTheirTenant() throws Exception {
        Long tenantId = createTenant();
        String tenantAdmin = createTenantAdmin(tenantId);
        // The password is sent on creation but must not appear in the response.
        Long basicAuthId = id(postJson("/enterprise/admin/basic-auths",
                "{\"name\":\"service\",\"username\":\"svc\",\"password\":\"secret\",\"tenantId\":" + tenantId + "}", as(tenantAdmin))
            .andExpect(jsonPath("$.password").doesNotExist()));
        // The rename goes through the /rest path, and the endpoint read below expects to see the
        // new name.
        mockMvc.perform(put("/rest/admin/basic-auths/" + basicAuthId).with(as(tenantAdmin)).contentType(MediaType.APPLICATION_JSON)
                .content("{\"name\":\"renamed\",\"username\":\"svc\"}"))
            .andExpect(jsonPath("$.name").value("renamed"));
        mockMvc.perform(get("/enterprise/admin/basic-auths").param("tenantId", tenantId.toString()).with(as(tenantAdmin)))
            .andExpect(jsonPath("$[0].username").value("svc"));

        Long endpointId = id(postJson("/enterprise/admin/endpoints", "{\"name\":\"crm\",\"protocol\":\"https\",\"host\":\"crm.example.com\","
                + "\"tenantId\":" + tenantId + ",\"basicAuthId\":" + basicAuthId + "}", as(tenantAdmin)));
        // The update adds port 8443 and sends the basic auth id again along with the other fields.
        mockMvc.perform(put("/rest/admin/endpoints/" + endpointId).with(as(tenantAdmin)).contentType(MediaType.APPLICATION_JSON)
                .content("{\"name\":\"crm\",\"protocol\":\"https\",\"host\":\"crm.example.com\",\"port\":\"8443\",\"basicAuthId\":" + basicAuthId + "}"))
            .andExpect(jsonPath("$.port").value("8443"));
        // The endpoint reports the name of its basic auth, so renamed here shows it reads the
        // current record and not the name at link time.
        mockMvc.perform(get("/rest/admin/endpoints/" + endpointId).param("tenantId", tenantId.toString()).with(as(tenantAdmin)))
            .andExpect(jsonPath("$.basicAuthName").value("renamed"));
        // A new endpoint with only a name is refused with 400.
        mockMvc.perform(post("/rest/admin/endpoints").with(as(tenantAdmin)).contentType(MediaType.APPLICATION_JSON).content("{\"name\":\"x\"}"))
            .andExpect(status().isBadRequest());
        // A tenant admin asking for tenant 1's endpoints is refused with 403, since that is not
        // their tenant.
        mockMvc.perform(get("/rest/admin/endpoints").param("tenantId", "1").with(as(tenantAdmin))).andExpect(status().isForbidden());

        // The basic auth is deleted while the endpoint still refers to it, and that is expected to
        // succeed; the endpoint is deleted next, and the tenant's list must then be empty.
        mockMvc.perform(delete("/enterprise/admin/basic-auths/" + basicAuthId).param("tenantId", tenantId.toString()).with(as(tenantAdmin)))
            .andExpect(status().isOk());
        mockMvc.perform(delete("/rest/admin/endpoints/" + endpointId).param("tenantId", tenantId.toString()).with(as(tenantAdmin)))
            .andExpect(status().isOk());
        mockMvc.perform(get("/enterprise/admin/endpoints").param("tenantId", tenantId.toString()).with(as(tenantAdmin)))
            .andExpect(jsonPath("$").isEmpty());
    }

    @Test
    void theEditorSeesItsTenantsEndpointsWithoutTheirBasicAuth() throws Exception {
        Long tenantId = createTenant();
        // The editor is an ordinary user of the tenant who has been given the access-editor
        // capability.
        String editor = createUserWithCapability(tenantId, "access-editor");
        Long basicAuthId = id(postJson("/enterprise/admin/basic-auths", "{\"name\":\"svc\",\"tenantId\":" + tenantId + "}", admin()));
        Long endpointId = id(postJson("/enterprise/admin/endpoints",
                "{\"name\":\"crm\",\"host\":\"crm\",\"tenantId\":" + tenantId + ",\"basicAuthId\":" + basicAuthId + "}", admin()));

        // The editor's list shows the tenant's endpoint but leaves out its basicAuthId.
        mockMvc.perform(get("/rest/editor/endpoints").with(as(editor)))
            .andExpect(jsonPath("$[*].name").value("crm"))
            .andExpect(jsonPath("$[0].basicAuthId").doesNotExist());
        mockMvc.perform(get("/enterprise/editor/endpoints/" + endpointId).with(as(editor))).andExpect(jsonPath("$.host").value("crm"));
        // The global admin gets 404 for the same endpoint through the editor route, so that route
        // only finds endpoints in the caller's own tenant.
        mockMvc.perform(get("/enterprise/editor/endpoints/" + endpointId).with(admin())).andExpect(status().isNotFound());
        // A user of the same tenant without the access-editor capability is refused with 403.
        mockMvc.perform(get("/enterprise/editor/endpoints").with(as(createUser(tenantId)))).andExpect(status().isForbidden());
    }
}
