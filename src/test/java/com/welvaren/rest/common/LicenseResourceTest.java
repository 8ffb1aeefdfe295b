/*
 * Checks the license endpoints through MockMvc as admin. An uploaded file that is not a valid
 * license is refused, and the state stays unlicensed with upload still allowed. The about-info
 * joins the license, which has no holder here, with the version.
 */
package com.welvaren.rest.common;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.welvaren.AbstractApiTest;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockMultipartFile;

class LicenseResourceTest extends AbstractApiTest {

    @Test
    void refusesAnUploadedLicenseAndStaysUnlicensed() throws Exception {
        // The file has no content type and its body is no license, so the upload answers 400.
        mockMvc.perform(multipart("/rest/license").file(new MockMultipartFile("file", "my.lic", null, "holder=me".getBytes()))
                .with(admin()))
            .andExpect(status().isBadRequest());

        mockMvc.perform(get("/rest/license").with(admin()))
            .andExpect(jsonPath("$.status").value("unlicensed"))
            .andExpect(jsonPath("$.allowUpload").value(true));
    }

    @Test
    void aboutInfoJoinsTheLicenseAndTheVersion() throws Exception {
        mockMvc.perform(get("/rest/about-info").with(admin()))
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.holder").doesNotExist())
            .andExpect(jsonPath("$.versionInfo.majorVersion").value("1"));
    }
}
