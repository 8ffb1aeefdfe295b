/*
 * Exercises the profile endpoints under /enterprise through MockMvc: reading and updating a user's
 * own profile, changing the password, and uploading and streaming a profile picture. Each test
 * builds its own tenant and user with the helpers inherited from AbstractApiTest, so no test
 * depends on data another one made. The private changePassword helper builds its JSON body by
 * string concatenation, so the passwords given to it must not contain quotes or backslashes.
 */
package com.welvaren.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.welvaren.AbstractApiTest;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors;
import org.springframework.test.web.servlet.ResultActions;

class ApiIdmProfileResourceTest extends AbstractApiTest {

    @Test
    void aUserReadsAndUpdatesTheirProfile() throws Exception {
        String email = createUser(createTenant());
        // The posted status "inactive" comes back as "active": the test expects the endpoint to
        // save the company but ignore a status the user sends about themselves.
        postJson("/enterprise/profile", "{\"company\":\"Acme\",\"status\":\"inactive\"}", as(email))
            .andExpect(jsonPath("$.company").value("Acme"))
            .andExpect(jsonPath("$.status").value("active"));
        // Reading the profile again shows the company was stored and not only echoed in the update
        // response.
        mockMvc.perform(get("/enterprise/profile").with(as(email)))
            .andExpect(jsonPath("$.email").value(email))
            .andExpect(jsonPath("$.company").value("Acme"));
    }

    @Test
    void changesThePasswordOnlyWithTheOldOneAndWithinTheTenantsRules() throws Exception {
        Long tenantId = createTenant();
        String email = createUser(tenantId);
        // Both refusals come before any tenant rule is configured: first a wrong old password,
        // then a five-letter new password the tenant's default rules reject.
        changePassword(email, "wrong-old", "newpassword1").andExpect(status().isBadRequest());
        changePassword(email, PASSWORD, "short").andExpect(status().isBadRequest());

        // Two tenant-config entries set a custom pattern and the message used when a password
        // fails it; the pattern asks for at least one digit anywhere in the password.
        postJson("/rest/admin/tenant-config", "{\"tenantId\":" + tenantId + ",\"key\":\"password.regular.expression\",\"value\":\".*[0-9].*\"}", admin());
        postJson("/rest/admin/tenant-config", "{\"tenantId\":" + tenantId + ",\"key\":\"password.criteria.message\",\"value\":\"Use a digit\"}", admin());
        // The resolved exception carries the configured criteria message, so "no-digits-here"
        // fails the pattern and is reported in the tenant's own words.
        changePassword(email, PASSWORD, "no-digits-here")
            .andExpect(status().isBadRequest())
            .andExpect(result -> assertEquals("Use a digit", result.getResolvedException().getMessage()));
        changePassword(email, PASSWORD, "with-digit-9").andExpect(status().isOk());
        // Basic authentication with the new password proves the change took effect, not only that
        // the request returned 200.
        mockMvc.perform(get("/enterprise/profile").with(SecurityMockMvcRequestPostProcessors.httpBasic(email, "with-digit-9")))
            .andExpect(status().isOk());
    }

    @Test
    void storesAndStreamsTheProfilePicture() throws Exception {
        Long tenantId = createTenant();
        String email = createUser(tenantId);
        // Only the round trip of these bytes is checked; the same four bytes are sent twice, under
        // a text name and type and under an image name and type.
        byte[] picture = {(byte) 0x89, 'P', 'N', 'G'};
        mockMvc.perform(multipart("/enterprise/profile-picture").file(new MockMultipartFile("file", "me.txt", "text/plain", picture))
                .with(as(email)))
            .andExpect(status().isBadRequest());
        // A 404 right after the refused text/plain upload shows that the refusal stored nothing.
        mockMvc.perform(get("/enterprise/profile-picture").with(as(email))).andExpect(status().isNotFound());
        mockMvc.perform(multipart("/enterprise/profile-picture").file(new MockMultipartFile("file", "me.png", "image/png", picture))
                .with(as(email)))
            .andExpect(jsonPath("$.name").value("me.png"));

        // The picture is served back with the content type it was uploaded with and exactly the
        // same bytes.
        mockMvc.perform(get("/enterprise/profile-picture").with(as(email)))
            .andExpect(content().contentType("image/png"))
            .andExpect(content().bytes(picture));
        // Another user of the same tenant may fetch the picture by user id, while a user from a
        // freshly created tenant gets 403.
        mockMvc.perform(get("/enterprise/users/" + userId(email) + "/picture").with(as(createUser(tenantId))))
            .andExpect(content().bytes(picture));
        mockMvc.perform(get("/enterprise/users/" + userId(email) + "/picture").with(as(createUser(createTenant()))))
            .andExpect(status().isForbidden());
    }

    /**
     * Posts the old and new password as JSON; the values are concatenated without escaping, so
     * callers pass only plain strings.
     */
    private ResultActions changePassword(String email, String oldPassword, String newPassword)
            throws Exception {
        return mockMvc.perform(post("/enterprise/profile-password").with(as(email)).contentType(MediaType.APPLICATION_JSON)
            .content("{\"oldPassword\":\"" + oldPassword + "\",\"newPassword\":\"" + newPassword + "\"}"));
    }
}
