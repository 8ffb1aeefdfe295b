/*
 * Takes one tenant's document template through an upload, a second version, a download by an
 * ordinary user, a filtered listing, a refused upload and a delete. The steps depend on each
 * other, because the download and the listing both expect the second upload's version 2 and
 * content.
 */
package com.welvaren.rest.runtime;

import static org.hamcrest.Matchers.containsString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.welvaren.AbstractApiTest;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.RequestPostProcessor;

class DocumentTemplateResourceTest extends AbstractApiTest {

    @Test
    void aTenantsTemplatesAreUploadedInVersionsDownloadedAndDeleted() throws Exception {
        Long tenantId = createTenant();
        RequestPostProcessor admin = as(createTenantAdmin(tenantId));
        // The first upload names the tenant through the tenantId parameter and yields the template
        // id.
        Long templateId = id(mockMvc.perform(multipart("/rest/admin/document-templates").file(new MockMultipartFile("file", "letter.docx",
                "application/msword", "first".getBytes())).param("tenantId", tenantId.toString()).with(admin)));
        // Uploading to the same template's text endpoint raises its version to 2.
        mockMvc.perform(multipart("/rest/admin/document-templates/" + templateId + "/text").file(new MockMultipartFile("file", "letter.docx",
                "application/msword", "second".getBytes())).with(admin))
            .andExpect(content().string(containsString("\"version\":2")));
        // A plain user of the same tenant downloads the latest content, not the first upload.
        mockMvc.perform(get("/rest/document-templates/" + templateId + "/file").with(as(createUser(tenantId)))).andExpect(content().string("second"));
        // An upper-case nameFilter still finds the template, and the listing shows version 2.
        mockMvc.perform(get("/rest/document-templates").param("tenantId", tenantId.toString()).param("nameFilter", "LETTER")
                .param("start", "0").param("size", "10").param("sort", "name-asc").with(admin))
            .andExpect(jsonPath("$.data[0].version").value(2));
        // The same upload without tenantId is refused with 403 for this tenant administrator.
        mockMvc.perform(multipart("/rest/admin/document-templates").file(new MockMultipartFile("file", "x.docx", "application/msword", "x".getBytes()))
                .with(admin))
            .andExpect(status().isForbidden());
        mockMvc.perform(delete("/rest/document-templates/" + templateId).with(admin)).andExpect(status().isOk());
        // Once the template is deleted, reading it gives 404.
        mockMvc.perform(get("/rest/document-templates/" + templateId).with(admin)).andExpect(status().isNotFound());
    }
}
