/*
 * Tests a tenant's email templates: a system template overridden for one tenant and then reset,
 * and a custom template created, changed, found and deleted. A GreenMail SMTP server registered as
 * a JUnit extension captures the mail the application sends. The first test can therefore read the
 * subject of the reset-password message. Its steps run in order, since the mail check needs the
 * override to be in place and the reset must come after it.
 */
package com.welvaren.rest.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.welvaren.AbstractApiTest;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.request.RequestPostProcessor;

class EmailTemplateResourceTest extends AbstractApiTest {

    /**
     * Registered through a static field so GreenMail runs its SMTP test setup for this class.
     */
    @RegisterExtension
    static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP);

    @Test
    void aTenantsSystemTemplateShapesItsMailsUntilItIsReset() throws Exception {
        Long tenantId = createTenant();
        RequestPostProcessor admin = as(createTenantAdmin(tenantId));
        String user = createUser(tenantId);
        // The override applies to this tenant, and its template text holds a ${link} placeholder.
        mockMvc.perform(put("/rest/email-templates/system/reset-password").with(admin).contentType(MediaType.APPLICATION_JSON)
                .content("{\"subject\":\"New password for Acme\",\"template\":\"Go to ${link}\"}"))
            .andExpect(jsonPath("$.subject").value("New password for Acme"));
        // Asking for a password reset for the new user sends the mail that GreenMail captures.
        postJson("/enterprise/idm/passwords", "{\"email\":\"" + user + "\"}", admin);
        // The first captured message must carry the tenant's subject, not the default one.
        assertEquals("New password for Acme", greenMail.getReceivedMessages()[0].getSubject());

        // Deleting the override resets the template and returns the default subject.
        mockMvc.perform(delete("/rest/email-templates/system/reset-password").with(admin)).andExpect(jsonPath("$.subject").value("Reset your password"));
        // In the system listing the reset-password template appears at index 1 with the default
        // subject.
        mockMvc.perform(get("/rest/email-templates/system").with(admin)).andExpect(jsonPath("$.data[1].subject").value("Reset your password"));
        // An unknown system template name gives 404.
        mockMvc.perform(get("/rest/email-templates/system/unknown").with(admin)).andExpect(status().isNotFound());
        // A plain user may not list the system templates and gets 403.
        mockMvc.perform(get("/rest/email-templates/system").with(as(user))).andExpect(status().isForbidden());
    }

    @Test
    void customTemplatesAreCreatedChangedAndDeleted() throws Exception {
        RequestPostProcessor admin = as(createTenantAdmin(createTenant()));
        Long templateId = id(postJson("/rest/email-templates/custom", "{\"name\":\"Reminder\",\"subject\":\"Remember\",\"template\":\"Hi\"}", admin));
        mockMvc.perform(put("/rest/email-templates/custom/" + templateId).with(admin).contentType(MediaType.APPLICATION_JSON)
                .content("{\"name\":\"Reminder\",\"subject\":\"Please remember\",\"template\":\"Hi\"}"))
            .andExpect(jsonPath("$.subject").value("Please remember"));
        // A lower-case nameFilter finds the template named Reminder, so the filter ignores case.
        mockMvc.perform(get("/rest/email-templates/custom").param("nameFilter", "remind").param("start", "0").param("size", "5").param("sort", "name")
                .with(admin))
            .andExpect(jsonPath("$.data[0].id").value(templateId));
        // This delete is sent as the platform admin, not as the tenant administrator who created
        // the template.
        mockMvc.perform(delete("/rest/email-templates/custom/" + templateId).with(admin())).andExpect(status().isOk());
        // Once it is deleted, the tenant administrator gets 404 for the template.
        mockMvc.perform(get("/rest/email-templates/custom/" + templateId).with(admin)).andExpect(status().isNotFound());
    }
}
