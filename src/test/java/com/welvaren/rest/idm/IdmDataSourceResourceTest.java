/*
 * Exercises the tenant data-source endpoints through MockMvc. One test takes a data source through
 * create, update, two listings, a refused delete from another tenant and a real delete. The other
 * posts connection settings to the check endpoint and reads its verdict. Inherited helpers create
 * tenants and administrators and sign requests as them. Each step in the first test reads what the
 * earlier ones left, so their order matters.
 */
package com.welvaren.rest.idm;

import static org.hamcrest.Matchers.containsString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.welvaren.AbstractApiTest;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

class IdmDataSourceResourceTest extends AbstractApiTest {

    @Test
    void administratorsManageDataSourcesAndEditorsListThemWithoutDetails() throws Exception {
        Long tenantId = createTenant();
        String tenantAdmin = createTenantAdmin(tenantId);
        // id(...) reads the new record's id from the create response, and every later request in
        // this test addresses that id.
        Long dataSourceId = id(postJson("/rest/admin/data-sources", "{\"name\":\"orders\",\"jdbcUrl\":\"jdbc:h2:mem:orders\","
                + "\"driverClass\":\"org.h2.Driver\",\"username\":\"sa\",\"password\":\"\"}", as(tenantAdmin)));
        // The update body leaves out driverClass and password, and only the changed JDBC URL is
        // checked in the reply.
        mockMvc.perform(put("/rest/admin/data-sources/" + dataSourceId).with(as(tenantAdmin)).contentType(MediaType.APPLICATION_JSON)
                .content("{\"name\":\"sales\",\"jdbcUrl\":\"jdbc:h2:mem:sales\",\"username\":\"sa\"}"))
            .andExpect(jsonPath("$.jdbcUrl").value("jdbc:h2:mem:sales"));
        // The administrator listing shows the renamed record first and must not expose a password
        // field.
        mockMvc.perform(get("/rest/admin/data-sources").with(as(tenantAdmin)))
            .andExpect(jsonPath("$.data[0].name").value("sales"))
            .andExpect(jsonPath("$.data[0].password").doesNotExist());
        // The editor listing still shows the name but must leave out the JDBC URL.
        mockMvc.perform(get("/enterprise/editor/data-sources").with(as(tenantAdmin)))
            .andExpect(jsonPath("$.data[0].name").value("sales"))
            .andExpect(jsonPath("$.data[0].jdbcUrl").doesNotExist());
        // An administrator of a freshly created tenant gets 403, so the record is still there for
        // the delete below.
        mockMvc.perform(delete("/rest/admin/data-sources/" + dataSourceId).with(as(createTenantAdmin(createTenant()))))
            .andExpect(status().isForbidden());
        mockMvc.perform(delete("/rest/admin/data-sources/" + dataSourceId).with(as(tenantAdmin))).andExpect(status().isOk());
        // After the delete, the tenant's editor listing reports a total of zero.
        mockMvc.perform(get("/rest/editor/data-sources").with(as(tenantAdmin))).andExpect(jsonPath("$.total").value(0));
    }

    @Test
    void checksAConnectionAndReportsWhyItFails() throws Exception {
        postJson("/rest/admin/data-sources/test-data-source", "{\"jdbcUrl\":\"jdbc:h2:mem:check\",\"username\":\"sa\",\"password\":\"\"}", admin())
            .andExpect(jsonPath("$.success").value(true));
        // The response must carry the connection error text, not only success false, so a caller
        // can see why the check failed.
        postJson("/rest/admin/data-sources/test-data-source", "{\"jdbcUrl\":\"jdbc:h2:mem:enterprise\",\"username\":\"sa\",\"password\":\"wrong\"}", admin())
            .andExpect(jsonPath("$.success").value(false))
            .andExpect(jsonPath("$.errorMessage").value(containsString("Wrong user name or password")));
    }
}
