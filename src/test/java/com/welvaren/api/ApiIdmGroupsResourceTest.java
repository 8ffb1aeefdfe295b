/*
 * Tests group administration: adding and removing members, naming a manager, linking related
 * groups, and granting or revoking capabilities, along with the checks that refuse a user from
 * another tenant, an unknown capability and tenant-mgmt for anyone who does not hold it. The first
 * test runs as the global admin, and the second runs as a tenant admin who creates its own group.
 */
package com.welvaren.api;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.not;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.welvaren.AbstractApiTest;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

class ApiIdmGroupsResourceTest extends AbstractApiTest {

    @Test
    void managesMembersManagersAndRelatedGroups() throws Exception {
        Long tenantId = createTenant();
        String ann = createUser(tenantId);
        String bob = createUser(tenantId);
        // The prefix ends in a slash so that a group id can be appended to it directly.
        String groups = "/enterprise/admin/groups/";
        Long sales = id(postJson("/enterprise/admin/groups", "{\"name\":\"Sales\",\"tenantId\":" + tenantId + "}", admin()));
        // Support is created through the /rest path, which works the same as the /enterprise one.
        Long support = id(postJson("/rest/admin/groups", "{\"name\":\"Support\",\"tenantId\":" + tenantId + "}", admin()));

        // Adding all users and then removing bob leaves ann as the only member, as the check below
        // expects, which assumes the new tenant holds no other users.
        postJson(groups + sales + "/add-all-users", "", admin());
        mockMvc.perform(delete(groups + sales + "/members/" + userId(bob)).with(admin())).andExpect(status().isOk());
        // Bob becomes a manager without being a member, so he appears only under managers.
        postJson("/rest/admin/groups/" + sales + "/manager/" + userId(bob), "", admin());
        // The relation type is passed as a query parameter and read back as relationType.
        postJson(groups + sales + "/related-groups/" + support + "?type=peer", "", admin());
        mockMvc.perform(get("/rest/admin/groups/" + sales).param("includeAllUsers", "true").param("includeManager", "true").with(admin()))
            .andExpect(jsonPath("$.users[*].email", contains(ann)))
            .andExpect(jsonPath("$.managers[*].email", contains(bob)));
        // The filter is the first eight characters of ann's email, and exactly one member must
        // match.
        mockMvc.perform(get(groups + sales + "/users").param("filter", ann.substring(0, 8)).with(admin()))
            .andExpect(jsonPath("$.total").value(1));
        mockMvc.perform(get(groups + sales + "/related-groups").with(admin())).andExpect(jsonPath("$[0].name").value("Support"))
            .andExpect(jsonPath("$[0].relationType").value("peer"));

        // Deleting Support also removes its link from Sales, so Sales has no related groups left.
        mockMvc.perform(delete(groups + support).with(admin())).andExpect(status().isOk());
        mockMvc.perform(get(groups + sales + "/related-groups").with(admin())).andExpect(jsonPath("$").isEmpty());
        // Support has been deleted, so the list of the tenant's functional groups holds only
        // Sales.
        mockMvc.perform(get(groups).param("tenantId", tenantId.toString()).param("functional", "true").with(admin()))
            .andExpect(jsonPath("$[*].name", contains("Sales")));
        // A user from another tenant cannot join Sales, and the attempt is refused with 400.
        mockMvc.perform(post(groups + sales + "/members/" + userId(createUser(createTenant()))).with(admin()))
            .andExpect(status().isBadRequest());
    }

    @Test
    void grantsKnownCapabilitiesAndTenantMgmtOnlyByItsHolders() throws Exception {
        Long tenantId = createTenant();
        String tenantAdmin = createTenantAdmin(tenantId);
        // The tenant admin gives no tenantId, so the group is made without naming a tenant in the
        // request.
        Long groupId = id(postJson("/enterprise/admin/groups", "{\"name\":\"Editors\",\"type\":0}", as(tenantAdmin)));
        String capabilities = "/enterprise/admin/groups/" + groupId + "/capabilities";

        // tenant-mgmt is not among the capabilities offered, and granting it anyway is refused
        // with 403.
        mockMvc.perform(get("/enterprise/admin/groups/" + groupId + "/potential-capabilities").with(as(tenantAdmin)))
            .andExpect(jsonPath("$", not(hasItem("tenant-mgmt"))));
        mockMvc.perform(post(capabilities).with(as(tenantAdmin)).contentType(MediaType.APPLICATION_JSON)
                .content("{\"capabilities\":[\"tenant-mgmt\"]}"))
            .andExpect(status().isForbidden());
        // An unknown capability name is refused with 400, a different answer from the 403 for a
        // forbidden one.
        mockMvc.perform(post(capabilities).with(as(tenantAdmin)).contentType(MediaType.APPLICATION_JSON)
                .content("{\"capabilities\":[\"fly\"]}"))
            .andExpect(status().isBadRequest());
        postJson(capabilities, "{\"capabilities\":[\"access-editor\"]}", as(tenantAdmin));

        // The id of the granted capability is read from the group so it can be revoked by that id.
        Long capabilityId = id(mockMvc.perform(get("/enterprise/admin/groups/" + groupId).with(as(tenantAdmin)))
            .andExpect(jsonPath("$.capabilities[0].name").value("access-editor")), "$.capabilities[0].id");
        mockMvc.perform(delete(capabilities + "/" + capabilityId).with(as(tenantAdmin))).andExpect(status().isOk());
        // Revoking the same capability a second time gives 404.
        mockMvc.perform(delete(capabilities + "/" + capabilityId).with(as(tenantAdmin))).andExpect(status().isNotFound());
        // An ordinary user of the tenant may not list groups and is refused with 403.
        mockMvc.perform(get("/enterprise/admin/groups").with(as(createUser(tenantId)))).andExpect(status().isForbidden());
    }
}
