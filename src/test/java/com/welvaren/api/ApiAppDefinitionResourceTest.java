/*
 * Exercises the app definition endpoints over MockMvc: saving an app's model list, publishing it,
 * exporting it as a zip, importing and republishing that zip, deleting it, and removing its
 * runtime deployments. Each test builds its own models through the AbstractApiTest helpers and
 * chains one request's JSON answer into the URL or body of the next, so the steps within a test
 * must run in the order written. Most calls go as the global admin(), and the last test switches
 * to a new tenant's administrator.
 */
package com.welvaren.api;

import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.not;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.welvaren.AbstractApiTest;
import com.jayway.jsonpath.JsonPath;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.RequestPostProcessor;

class ApiAppDefinitionResourceTest extends AbstractApiTest {

    @Test
    void publishesAnAppOfValidModelsAndKeepsThePublishedVersions() throws Exception {
        // The process model is created before the app so that its id can be placed in the app's
        // model list below.
        Long processId = createProcessModel("publishedProcess", admin());
        Long appId = createModel("Published app", 3, "{}", admin());
        // Saving the app definition replaces its model list with the one process and sets the
        // icon; both are echoed back in the response.
        mockMvc.perform(put("/enterprise/app-definitions/" + appId).with(admin())
                .contentType("application/json").content("{\"appDefinition\":{\"name\":\"Published app\",\"icon\":\"euro\",\"models\":[{\"id\":" + processId + "}]}}"))
            .andExpect(jsonPath("$.appDefinition.models[0].id").value(processId))
            .andExpect(jsonPath("$.appDefinition.icon").value("euro"));

        // Publishing is expected to raise the app to version 2 and report no error, and the next
        // two requests check what that did to the process model and to the app's stored reference.
        postJson("/enterprise/app-definitions/" + appId + "/publish", "{\"comment\":\"first\"}", admin())
            .andExpect(jsonPath("$.error").value(false))
            .andExpect(jsonPath("$.appDefinition.version").value(2));
        mockMvc.perform(get("/enterprise/models/" + processId).with(admin())).andExpect(jsonPath("$.version").value(2));
        // The app still points at version 1 of the process, which is why latestVersion is false
        // now that the process itself reads version 2.
        mockMvc.perform(get("/enterprise/app-definitions/" + appId).with(admin()))
            .andExpect(jsonPath("$.models[0].version").value(1))
            .andExpect(jsonPath("$.models[0].latestVersion").value(false));

        // A process model with an empty elements array is the invalid input for the failing
        // publish below.
        Long brokenId = createModel("broken", 0, "{\"elements\":[]}", admin());
        // Saving with publish set to true validates every listed model, so the broken one makes
        // the whole request answer with error true and a problem naming the missing start event.
        mockMvc.perform(put("/enterprise/app-definitions/" + appId).with(admin())
                .contentType("application/json").content("{\"appDefinition\":{\"models\":[{\"id\":" + processId + "},{\"id\":" + brokenId + "}]},\"publish\":true}"))
            .andExpect(jsonPath("$.error").value(true))
            .andExpect(jsonPath("$.errors[*].problem", hasItem("The process has no start event")));
    }

    @Test
    void exportsAZipThatImportsAsANewAppWithItsOwnModels() throws Exception {
        Long processId = createProcessModel("exportedProcess", admin());
        Long appId = createModel("Exported app", 3, "{\"models\":[{\"id\":" + processId + "}]}", admin());
        // The export is read as raw bytes because the zip is unpacked here and sent back unchanged
        // to three later endpoints.
        byte[] zip = mockMvc.perform(get("/enterprise/app-definitions/" + appId + "/export").with(admin()))
            .andReturn().getResponse().getContentAsByteArray();
        List<String> entries = new ArrayList<>();
        try (ZipInputStream entriesIn = new ZipInputStream(new ByteArrayInputStream(zip))) {
            // Each entry name is recorded in zip order so the assertion below checks order as well
            // as content.
            for (ZipEntry entry = entriesIn.getNextEntry(); entry != null; entry = entriesIn.getNextEntry()) {
                entries.add(entry.getName());
            }
        }
        // The entry one id below the process is expected alongside it; for process 42 the list
        // would hold models/41.json, so the assertion only holds if that model was made just
        // before the process and travels with it.
        assertEquals(List.of("app-definition.json", "bpmn/exportedProcess.bpmn20.xml", "models/" + processId + ".json",
            "models/" + (processId - 1) + ".json"), entries);

        String imported = mockMvc.perform(multipart("/enterprise/app-definitions/import").file(new MockMultipartFile("file", "app.zip", "application/zip", zip))
                .with(admin()))
            .andExpect(jsonPath("$.name").value("Exported app"))
            .andReturn().getResponse().getContentAsString();
        // The imported app answers with its own model ids, and the one read here is used to fetch
        // the copy rather than the original.
        Number importedProcessId = JsonPath.read(imported, "$.models[0].id");
        String importedJson = mockMvc.perform(get("/enterprise/models/" + importedProcessId + "/editor/json").with(admin()))
            .andReturn().getResponse().getContentAsString();
        // The form key comes back as a string, so it is parsed to a number; a non-numeric key
        // would throw here before the form lookup.
        Number importedFormId = Integer.valueOf(JsonPath.read(importedJson, "$.elements[1].formKey"));
        // Finding the amount field in that form shows the import copied the linked form, not only
        // the process.
        mockMvc.perform(get("/enterprise/editor/form-models/" + importedFormId).with(admin()))
            .andExpect(jsonPath("$.formDefinition.fields[0].id").value("amount"));

        // Sending the same zip to publish-app imports and publishes in one call, and the published
        // result is expected at version 2.
        mockMvc.perform(multipart("/enterprise/app-definitions/publish-app").file(new MockMultipartFile("file", "app.zip", "application/zip", zip))
                .with(admin()))
            .andExpect(jsonPath("$.error").value(false))
            .andExpect(jsonPath("$.appDefinition.version").value(2));
        // Importing a JSON body holding only an empty object into an existing app is rejected with
        // 400.
        mockMvc.perform(multipart("/enterprise/app-definitions/" + appId + "/import")
                .file(new MockMultipartFile("file", "app.json", "application/json", "{}".getBytes())).with(admin()))
            .andExpect(status().isBadRequest());

        // After the app is deleted it must be gone, while the process it listed is still readable
        // and the app no longer appears among models of its type.
        mockMvc.perform(delete("/enterprise/app-definitions/" + appId).with(admin())).andExpect(status().isOk());
        mockMvc.perform(get("/enterprise/app-definitions/" + appId).with(admin())).andExpect(status().isNotFound());
        mockMvc.perform(get("/enterprise/models/" + processId).with(admin())).andExpect(jsonPath("$.name").value("exportedProcess"));
        mockMvc.perform(get("/enterprise/models").param("modelType", "3").with(admin()))
            .andExpect(jsonPath("$.data[*].id", not(hasItem(appId.intValue()))));
    }

    @Test
    void anImportThatRenewsIdentifiersPointsTheGroupsAtTheImportingTenants() throws Exception {
        // The group is created in tenant 1 so that the exported process refers to a group the new
        // tenant does not own.
        Long groupId = id(postJson("/enterprise/admin/groups", "{\"name\":\"reviewers\",\"type\":1,\"tenantId\":1}", admin()));
        // Swapping the quoted managers value in the shared process JSON for the group id makes the
        // process's candidate group that group.
        Long processId = createModel("renewedProcess", 0, PROCESS_JSON.replace("\"managers\"", "\"" + groupId + "\""), admin());
        Long appId = createModel("Renewed app", 3, "{\"models\":[{\"id\":" + processId + "}]}", admin());
        // The zip is exported once as the global admin and reused by both imports in the loop.
        MockMultipartFile zip = new MockMultipartFile("file", "app.zip", "application/zip",
            mockMvc.perform(get("/enterprise/app-definitions/" + appId + "/export").with(admin())).andReturn().getResponse().getContentAsByteArray());
        Long tenantId = createTenant();
        RequestPostProcessor admin = as(createTenantAdmin(tenantId));
        // The second group is given the same name, reviewers, but lives in the new tenant; it is
        // the id a renewed import is expected to use.
        Long renewedGroupId = id(postJson("/enterprise/admin/groups", "{\"name\":\"reviewers\",\"type\":1,\"tenantId\":" + tenantId + "}", admin()));
        // The first pass imports with renewIdmEntries false and expects the original group id to
        // survive; the second passes true and expects the new tenant's group id in its place.
        for (Long expected : List.of(groupId, renewedGroupId)) {
            Number importedId = id(mockMvc.perform(multipart("/enterprise/app-definitions/import").file(zip)
                .param("renewIdmEntries", String.valueOf(expected.equals(renewedGroupId))).with(admin)), "$.models[0].id");
            // The fourth element of the imported process carries the candidate group, and its
            // value is compared as a string.
            mockMvc.perform(get("/enterprise/models/" + importedId + "/editor/json").with(admin))
                .andExpect(jsonPath("$.elements[3].candidateGroups").value(expected.toString()));
        }
    }

    @Test
    void anAppModelDeletedWithItsRuntimeAppTakesItsDeployments() throws Exception {
        // The test runs in a fresh tenant so that the deployment counts below only see this
        // tenant's deployments.
        RequestPostProcessor admin = as(createTenantAdmin(createTenant()));
        Long appId = createModel("Twice deployed", 3, "{\"models\":[{\"id\":" + createProcessModel("twiceDeployed", admin) + "}]}", admin);
        postJson("/enterprise/app-definitions/" + appId + "/publish", "{}", admin);
        // Deploying the same app twice gives two deployments, yet the latest filter below must
        // return exactly one.
        postJson("/enterprise/runtime-app-definitions", "{\"appDefinitions\":[{\"id\":" + appId + "}]}", admin);
        postJson("/enterprise/runtime-app-definitions", "{\"appDefinitions\":[{\"id\":" + appId + "}]}", admin);
        mockMvc.perform(get("/enterprise/runtime-app-deployments").param("latest", "true").with(admin))
            .andExpect(jsonPath("$.total").value(1)).andExpect(jsonPath("$.data.length()").value(1));

        // Deleting the app model with deleteRuntimeApp true must also remove the runtime app
        // definition and every deployment, which the two unfiltered queries below confirm.
        mockMvc.perform(delete("/enterprise/models/" + appId).param("deleteRuntimeApp", "true").with(admin)).andExpect(status().isOk());
        mockMvc.perform(get("/enterprise/runtime-app-definitions").with(admin)).andExpect(jsonPath("$.data").isEmpty());
        mockMvc.perform(get("/enterprise/runtime-app-deployments").with(admin)).andExpect(jsonPath("$.total").value(0));
    }
}
