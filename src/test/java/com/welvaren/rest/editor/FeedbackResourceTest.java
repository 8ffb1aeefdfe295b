/*
 * Checks that posted feedback is mailed, caught here by a GreenMail SMTP server, to the feedback
 * address. The sender goes in the subject, and the model's name and id go in the body.
 */
package com.welvaren.rest.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvaren.AbstractApiTest;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

class FeedbackResourceTest extends AbstractApiTest {

    @RegisterExtension
    static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP);

    @Test
    void mailsTheFeedbackWithItsModel() throws Exception {
        Long modelId = createProcessModel("feedback", admin());
        postJson("/rest/feedback", "{\"feedback\":\"The gateway is hard to find\",\"modelId\":" + modelId + "}", admin());
        // Only the first received mail is read, so the test relies on this post sending the first
        // mail.
        MimeMessage mail = greenMail.getReceivedMessages()[0];
        assertEquals("feedback@example.com", mail.getAllRecipients()[0].toString());
        assertEquals("Feedback from admin@example.com", mail.getSubject());
        String body = GreenMailUtil.getBody(mail);
        assertTrue(body.contains("The gateway is hard to find") && body.contains("Model: feedback (id " + modelId), body);
    }
}
