/*
 * Tests the stencil set endpoints through MockMvc. It covers creating and importing sets next to
 * the built-in defaults, and keeping versions that can be read, exported as a zip and restored. It
 * also covers sharing a set and its script files with another user of the tenant. Users come from
 * createUserWithCapability, and a new tenant per test keeps the lists free of other tests' sets.
 * unzip turns an export into a map from entry name to text for the assertions.
 */
package com.welvaren.rest.editor;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.not;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.welvaren.AbstractApiTest;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.RequestPostProcessor;

class StencilSetResourceTest extends AbstractApiTest {

    @Test
    void createsAndImportsSetsBesideTheDefaults() throws Exception {
        // A user of a fresh tenant with the access-editor capability, so the lists below hold only
        // this test's sets.
        RequestPostProcessor modeller = as(createUserWithCapability(createTenant(), "access-editor"));
        Long created = id(postJson("/rest/stencil-sets", "{\"name\":\"Mine\"}", modeller));
        // The text variant of the import answers with the saved set as text, with the form-editor
        // type under key.
        mockMvc.perform(multipart("/rest/import-stencil/text").file(new MockMultipartFile("file", "forms.json", "application/json",
                "{\"name\":\"Forms\",\"type\":\"form-editor\",\"json\":{\"stencils\":[{\"id\":\"text\"}]}}".getBytes())).with(modeller))
            .andExpect(content().string(containsString("\"key\":\"form-editor\"")));
        // A JSON array is not a stencil set, so the import answers 400.
        mockMvc.perform(multipart("/rest/import-stencil").file(new MockMultipartFile("file", "x.json", "application/json", "[1]".getBytes()))
                .with(modeller))
            .andExpect(status().isBadRequest());

        // Each list starts with the default set of its editor type, followed by the user's own
        // sets of that type.
        mockMvc.perform(get("/rest/available-stencil-sets").with(modeller))
            .andExpect(jsonPath("$.data[*].name", contains("Default process editor", "Mine")));
        mockMvc.perform(get("/rest/available-form-stencil-sets").with(modeller))
            .andExpect(jsonPath("$.data[*].name", contains("Default form editor", "Forms")));
        // myStencilSets leaves out the defaults, and nameDesc puts Mine before Forms.
        mockMvc.perform(get("/rest/stencil-sets").param("filter", "myStencilSets").param("sort", "nameDesc").with(modeller))
            .andExpect(jsonPath("$.data[*].name", contains("Mine", "Forms")));
        // The text filter MIN matches Mine regardless of case, giving a total of one.
        mockMvc.perform(get("/rest/stencil-sets?filterText=MIN").with(modeller)).andExpect(jsonPath("$.total").value(1));

        // A new process set starts from the default stencils, which include ExclusiveGateway.
        mockMvc.perform(get("/rest/stencil-sets/" + created + "/editor").with(modeller))
            .andExpect(jsonPath("$.stencils[*].id", hasItem("ExclusiveGateway")));
        // Reading a process set as a form editor answers 400.
        mockMvc.perform(get("/rest/stencil-sets/" + created + "/formeditor").with(modeller)).andExpect(status().isBadRequest());
        // An editor of another tenant gets 404 for the set, and a user without access-editor gets
        // 403 for the list.
        mockMvc.perform(get("/rest/stencil-sets/" + created + "/basic").with(as(createUserWithCapability(createTenant(), "access-editor"))))
            .andExpect(status().isNotFound());
        mockMvc.perform(get("/rest/available-stencil-sets").with(as(createUser(createTenant())))).andExpect(status().isForbidden());
    }

    @Test
    void savingKeepsOldVersionsThatCanBeExportedAndBroughtBack() throws Exception {
        Long stencilSetId = id(postJson("/rest/stencil-sets", "{\"name\":\"Versions\",\"type\":\"step-editor\"}", admin()));
        // Saving the editor JSON adds version 2. The rename below adds no history entry, as
        // contains(2, 1) shows.
        mockMvc.perform(put("/rest/stencil-sets/" + stencilSetId + "/editor").with(admin()).contentType(MediaType.APPLICATION_JSON)
                .content("{\"json\":{\"title\":\"second\"}}"))
            .andExpect(status().isOk());
        mockMvc.perform(put("/rest/stencil-sets/" + stencilSetId).with(admin()).contentType(MediaType.APPLICATION_JSON)
                .content("{\"name\":\"Renamed\"}"))
            .andExpect(status().isOk());
        // History is listed newest first, so data[1] is version 1, which still holds the default
        // title Step editor.
        Long firstVersionId = id(mockMvc.perform(get("/rest/stencil-sets/" + stencilSetId + "/history").with(admin()))
            .andExpect(jsonPath("$.data[*].version", contains(2, 1))), "$.data[1].id");
        mockMvc.perform(get("/rest/stencil-sets/" + stencilSetId + "/history/" + firstVersionId).with(admin()))
            .andExpect(jsonPath("$.json.title").value("Step editor"));
        Map<String, String> zip = unzip(mockMvc.perform(get("/rest/stencil-sets/" + stencilSetId + "/history/" + firstVersionId + "/export")
            .with(admin())).andReturn().getResponse().getContentAsByteArray());
        // The export writes pretty-printed JSON, hence the spaces around the colon.
        assertTrue(zip.get("stencil-set.json").contains("\"title\" : \"Step editor\""));

        // Restoring version 1 brings back its JSON as a new version, expected to be 4, while the
        // current name Renamed is kept.
        postJson("/rest/stencil-sets/" + stencilSetId + "/history/" + firstVersionId, "{\"action\":\"useAsNewVersion\"}", admin());
        mockMvc.perform(get("/rest/stencil-sets/" + stencilSetId + "/stepeditor").with(admin())).andExpect(jsonPath("$.title").value("Step editor"));
        mockMvc.perform(get("/rest/stencil-sets/" + stencilSetId).with(admin()))
            .andExpect(jsonPath("$.version").value(4)).andExpect(jsonPath("$.name").value("Renamed"));

        postJson("/rest/stencil-sets/" + stencilSetId + "/comments", "{\"message\":\"old\"}", admin());
        postJson("/rest/stencil-sets/" + stencilSetId + "/comments", "{\"message\":\"new\"}", admin());
        // latestFirst true lists new before old.
        mockMvc.perform(get("/rest/stencil-sets/" + stencilSetId + "/comments").param("latestFirst", "true").with(admin()))
            .andExpect(jsonPath("$.data[*].message", contains("new", "old")));
    }

    @Test
    void sharingLetsAUserUseASetAndItsScripts() throws Exception {
        Long tenantId = createTenant();
        String owner = createUserWithCapability(tenantId, "access-editor");
        String colleague = createUserWithCapability(tenantId, "access-editor");
        Long stencilSetId = id(postJson("/rest/stencil-sets", "{\"name\":\"Shared\"}", as(owner)));
        // The first upload is answered with type controller.
        mockMvc.perform(multipart("/rest/stencil-sets/" + stencilSetId + "/script-files").file(new MockMultipartFile("file", "c.js", "text/javascript",
                "function approveController() {}".getBytes())).param("name", "approveController").with(as(owner)))
            .andExpect(jsonPath("$.type").value("controller"));
        // The second script, helpers, is a library; its id is kept so it can be deleted later.
        Long libraryId = id(mockMvc.perform(multipart("/rest/stencil-sets/" + stencilSetId + "/script-files")
            .file(new MockMultipartFile("file", "l.js", "text/javascript", "var helpers = {};".getBytes())).param("name", "helpers").with(as(owner))));

        // Before sharing, the colleague's controller scripts do not include the owner's.
        mockMvc.perform(get("/enterprise/script-files/controllers").with(as(colleague)))
            .andExpect(content().string(not(containsString("approveController"))));
        // Read permission lets the colleague see the set, its share info and its scripts, but not
        // delete it.
        mockMvc.perform(put("/rest/stencil-sets/" + stencilSetId + "/share-info").with(as(owner)).contentType(MediaType.APPLICATION_JSON)
                .content("{\"added\":[{\"userId\":" + userId(colleague) + ",\"permission\":\"read\"}]}"))
            .andExpect(status().isOk());
        mockMvc.perform(get("/rest/stencil-sets/" + stencilSetId + "/share-info").with(as(colleague)))
            .andExpect(jsonPath("$.data[0].permission").value("read"));
        mockMvc.perform(get("/rest/available-stencil-sets").with(as(colleague))).andExpect(jsonPath("$.data[*].name", hasItem("Shared")));
        // Shared scripts are served as one text, each preceded by a comment line with its name.
        mockMvc.perform(get("/enterprise/script-files/controllers").with(as(colleague)))
            .andExpect(content().string("// approveController\nfunction approveController() {}"));
        mockMvc.perform(get("/rest/script-files/libraries").with(as(colleague))).andExpect(content().string("// helpers\nvar helpers = {};"));
        mockMvc.perform(delete("/rest/stencil-sets/" + stencilSetId).with(as(colleague))).andExpect(status().isForbidden());

        // Read permission is enough to export. The zip holds the set JSON, and each script under
        // scripts/ with its name.
        Map<String, String> zip = unzip(mockMvc.perform(get("/rest/stencil-sets/" + stencilSetId + "/export").with(as(colleague)))
            .andReturn().getResponse().getContentAsByteArray());
        assertEquals("var helpers = {};", zip.get("scripts/helpers.js"));
        assertTrue(zip.get("stencil-set.json").contains("\"name\" : \"Shared\""));
        // Once the library is deleted, the colleague's library text is empty.
        mockMvc.perform(delete("/rest/stencil-sets/" + stencilSetId + "/script-files/" + libraryId).with(as(owner))).andExpect(status().isOk());
        mockMvc.perform(get("/rest/script-files/libraries").with(as(colleague))).andExpect(content().string(""));
        // After the owner deletes the set, even the owner gets 404 for it.
        mockMvc.perform(delete("/rest/stencil-sets/" + stencilSetId).with(as(owner))).andExpect(status().isOk());
        mockMvc.perform(get("/rest/stencil-sets/" + stencilSetId + "/basic").with(as(owner))).andExpect(status().isNotFound());
    }

    /**
     * Reads each entry to text with the platform default charset; a repeated entry name keeps the
     * last one. readAllBytes stops at the end of the current entry, so each value is one entry's
     * content.
     */
    private static Map<String, String> unzip(byte[] bytes) throws Exception {
        Map<String, String> entries = new HashMap<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                entries.put(entry.getName(), new String(zip.readAllBytes()));
            }
        }
        return entries;
    }
}
