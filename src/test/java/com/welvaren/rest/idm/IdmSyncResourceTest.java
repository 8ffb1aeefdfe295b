/*
 * Runs directory synchronisation against an in-memory LDAP server that is started once for the
 * whole class, then checks the users, groups and log files the sync produced. Syncs run in the
 * background, so after starting one a test polls the tenant's log entries through waitForSyncs
 * before it asserts anything. The first test depends on order: a full sync must finish before one
 * directory attribute is changed and a differential sync is requested, and that second log must
 * mention only the changed user. The second test checks the 404 answers for requests outside the
 * caller's reach.
 */
package com.welvaren.rest.idm;

import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasItems;
import static org.hamcrest.Matchers.not;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.welvaren.AbstractApiTest;
import com.jayway.jsonpath.JsonPath;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.request.RequestPostProcessor;

class IdmSyncResourceTest extends AbstractApiTest {

    /**
     * Shared by all tests in the class; it is created in startDirectory and shut down in
     * stopDirectory.
     */
    static InMemoryDirectoryServer directory;

    @BeforeAll
    static void startDirectory() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        config.addAdditionalBindCredentials("cn=Directory Manager", "secret");
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("default", 33389));
        directory = new InMemoryDirectoryServer(config);
        // The entries are imported before the listener starts, so they exist when the first sync
        // connects; the true flag clears any existing entries first.
        directory.importFromLDIF(true, "stubs/ldap/sample.ldif");
        directory.startListening();
    }

    @AfterAll
    static void stopDirectory() {
        // The true flag also closes connections that are still open.
        directory.shutDown(true);
    }

    @Test
    void copiesTheDirectoryAndLaterOnlyItsChanges() throws Exception {
        Long tenantId = createTenant();
        String tenantAdmin = createTenantAdmin(tenantId);
        // This request only starts the sync and returns 200; its results are read after
        // waitForSyncs.
        mockMvc.perform(get("/rest/admin/idm-ldap-sync").param("tenantId", tenantId.toString()).with(as(tenantAdmin)))
            .andExpect(status().isOk());
        // One entry is enough here, because the full sync is the only one started so far.
        List<Object> entries = waitForSyncs(as(tenantAdmin), 1);
        // The users are read as the platform admin, filtered on text that the imported users
        // share.
        mockMvc.perform(get("/enterprise/admin/users").param("tenantId", tenantId.toString()).param("filter", "example.com").with(admin()))
            .andExpect(jsonPath("$.data[*].lastName", hasItems("Doe", "Roe")));
        // The tenant's first group is taken; the assertion below expects it to be the imported
        // group with both members.
        Long groupId = id(mockMvc.perform(get("/enterprise/groups").param("tenantId", tenantId.toString()).with(admin())), "$.data[0].id");
        mockMvc.perform(get("/enterprise/groups/" + groupId + "/users").with(admin()))
            .andExpect(jsonPath("$.data[*].email", containsInAnyOrder("jdoe@example.com", "mroe@example.com")));
        // Index 0 is the full sync's entry, because only one entry exists at this point.
        mockMvc.perform(get("/enterprise/idm-sync-log-entries/" + JsonPath.read(entries, "$[0].id") + "/logfile").with(as(tenantAdmin)))
            .andExpect(content().string(containsString("Created group engineering with 2 members")));

        // The surname of one user is changed directly in the directory, so the differential sync
        // has exactly one change to pick up.
        directory.modify("uid=mroe,ou=users,dc=example,dc=com", new Modification(ModificationType.REPLACE, "sn", "Row"));
        mockMvc.perform(get("/rest/admin/idm-sync").param("tenantId", tenantId.toString()).param("differentialSync", "true").with(as(tenantAdmin)))
            .andExpect(status().isOk());
        // The newest entry is expected at index 0, which is why the type check reads $[0].
        entries = waitForSyncs(as(tenantAdmin), 2);
        assertEquals("differential", JsonPath.read(entries, "$[0].type"));
        // The log must name the updated user and must not mention the untouched one, showing that
        // only changes were processed.
        mockMvc.perform(get("/rest/idm-sync-log-entries/" + JsonPath.read(entries, "$[0].id") + "/logfile").with(as(tenantAdmin)))
            .andExpect(content().string(containsString("Updated user mroe@example.com")))
            .andExpect(content().string(not(containsString("jdoe"))));
    }

    @Test
    void aTenantAdminSyncsAndSeesOnlyTheirOwnTenant() throws Exception {
        Long tenantId = createTenant();
        String tenantAdmin = createTenantAdmin(tenantId);
        // A tenant administrator asking for tenant 1 gets 404, not 403.
        mockMvc.perform(get("/rest/admin/idm-ldap-sync").param("tenantId", "1").with(as(tenantAdmin))).andExpect(status().isNotFound());
        // A plain user of the tenant also gets 404 from the sync endpoint.
        mockMvc.perform(get("/rest/admin/idm-sync").with(as(createUser(tenantId)))).andExpect(status().isNotFound());
        mockMvc.perform(get("/enterprise/idm-sync-log-entries").param("tenantId", "1").with(as(tenantAdmin)))
            .andExpect(status().isNotFound());
    }

    /** The sync runs in the background: waits until the tenant has that many log entries. */
    private List<Object> waitForSyncs(RequestPostProcessor user, int expectedEntries) throws Exception {
        // At most 100 polls with 100 ms pauses, about 10 seconds in all, before the test fails.
        for (int attempt = 0; attempt < 100; attempt++) {
            List<Object> entries = JsonPath.read(mockMvc.perform(get("/rest/idm-sync-log-entries").with(user))
                .andReturn().getResponse().getContentAsString(), "$");
            // The check uses >= rather than ==, so an extra entry for the tenant still ends the
            // wait.
            if (entries.size() >= expectedEntries) {
                return entries;
            }
            Thread.sleep(100);
        }
        // Reached only when the count stayed below expectedEntries on every attempt.
        throw new AssertionError("The sync did not finish");
    }
}
