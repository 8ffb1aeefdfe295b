/*
 * Drives the user-account endpoints through MockMvc: a mailed password reset, a mailed activation
 * of a pending user, and the tenant boundary on reading and changing users. GreenMail catches the
 * outgoing SMTP mail. Each mail test pulls the action link out of the received body and calls it
 * back. The AbstractApiTest helpers create tenants and users and return the user's email, which
 * the requests then use as the login.
 */
package com.welvaren.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.httpBasic;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.welvaren.AbstractApiTest;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.springframework.http.MediaType;

class ApiUserResourceTest extends AbstractApiTest {

    /**
     * Runs an SMTP server on GreenMail's test setup, so the application's mails land here and can
     * be read with getReceivedMessages.
     */
    @RegisterExtension
    static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP);

    @Test
    void aMailedResetTokenSetsANewPasswordOnce() throws Exception {
        String email = createUser(createTenant());
        mockMvc.perform(post("/enterprise/idm/passwords").contentType(MediaType.APPLICATION_JSON).content("{\"email\":\"" + email + "\"}"))
            .andExpect(status().isOk());
        // An unknown address is refused with 400 and must send no mail, which the count of exactly
        // one below checks.
        mockMvc.perform(post("/enterprise/idm/passwords").contentType(MediaType.APPLICATION_JSON).content("{\"email\":\"nobody@example.com\"}"))
            .andExpect(status().isBadRequest());

        MimeMessage[] mails = greenMail.getReceivedMessages();
        assertEquals(1, mails.length);
        assertEquals(email, mails[0].getAllRecipients()[0].toString());
        // The token is captured as the word characters after the path. The result of find is not
        // checked, so a body without the link fails at group(1) with IllegalStateException.
        Matcher link = Pattern.compile("/rest/idm/email-actions/(\\w+)").matcher(GreenMailUtil.getBody(mails[0]));
        link.find();
        String action = "/rest/idm/email-actions/" + link.group(1);

        // Reading the action does not consume it, since the posts below still find the token.
        mockMvc.perform(get(action)).andExpect(jsonPath("$.type").value("RESET_PASSWORD")).andExpect(jsonPath("$.email").value(email));
        // A post without a password is refused with 400 and leaves the token usable, as the next
        // post shows.
        mockMvc.perform(post(action).contentType(MediaType.APPLICATION_JSON).content("{}")).andExpect(status().isBadRequest());
        mockMvc.perform(post(action).contentType(MediaType.APPLICATION_JSON).content("{\"password\":\"resetpassword\"}"))
            .andExpect(status().isOk());
        mockMvc.perform(get("/enterprise/profile").with(httpBasic(email, "resetpassword"))).andExpect(status().isOk());
        // The token works only once: after the password is set, the same link answers 404.
        mockMvc.perform(post(action).contentType(MediaType.APPLICATION_JSON).content("{\"password\":\"otherpassword\"}"))
            .andExpect(status().isNotFound());
        mockMvc.perform(get("/rest/idm/email-actions/unknown")).andExpect(status().isNotFound());
    }

    @Test
    void aPendingUserSignsInOnceTheMailedActivationRuns() throws Exception {
        // nanoTime makes it unlikely that the address clashes with users made by other tests.
        String email = "pending-" + System.nanoTime() + "@example.com";
        postJson("/enterprise/admin/users", "{\"email\":\"" + email + "\",\"password\":\"" + PASSWORD + "\",\"status\":\"pending\"}", admin());
        // Before activation the pending user is refused with 401.
        mockMvc.perform(get("/enterprise/profile").with(as(email))).andExpect(status().isUnauthorized());

        // The first received mail is taken as the activation mail. group() returns the whole
        // matched path, which becomes the post target.
        Matcher link = Pattern.compile("/rest/idm/email-actions/\\w+").matcher(GreenMailUtil.getBody(greenMail.getReceivedMessages()[0]));
        link.find();
        mockMvc.perform(post(link.group()).contentType(MediaType.APPLICATION_JSON).content("{}")).andExpect(status().isOk());
        mockMvc.perform(get("/enterprise/profile").with(as(email))).andExpect(status().isOk());
    }

    @Test
    void usersSeeTheirTenantAndChangeOnlyThemselves() throws Exception {
        Long tenantId = createTenant();
        String ann = createUser(tenantId);
        String bob = createUser(tenantId);
        mockMvc.perform(get("/enterprise/users/" + userId(bob)).with(as(ann))).andExpect(jsonPath("$.email").value(bob));
        // A user of another tenant is answered with 403.
        mockMvc.perform(get("/enterprise/users/" + userId(createUser(createTenant()))).with(as(ann)))
            .andExpect(status().isForbidden());
        mockMvc.perform(put("/enterprise/users/" + userId(bob)).with(as(ann)).contentType(MediaType.APPLICATION_JSON)
                .content("{\"firstName\":\"Mallory\"}"))
            .andExpect(status().isForbidden());

        // A user changes their own password with a POST carrying an action field, not with the PUT
        // refused above.
        postJson("/enterprise/users/" + userId(ann), "{\"action\":\"updatePassword\",\"newPassword\":\"annspassword\"}", as(ann));
        mockMvc.perform(get("/enterprise/profile").with(httpBasic(ann, "annspassword"))).andExpect(status().isOk());
    }
}
