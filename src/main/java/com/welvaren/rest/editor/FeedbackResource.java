/*
 * Accepts editor feedback by POST at /rest/feedback and forwards it to the email service together
 * with the model id and the currently authenticated user. The response carries only status 200.
 */
package com.welvaren.rest.editor;

import com.welvaren.domain.idm.User;
import com.welvaren.model.editor.FeedbackRepresentation;
import com.welvaren.security.SecurityUtils;
import com.welvaren.security.annotations.AllowAdminsAndKickstartUsers;
import com.welvaren.service.common.EmailService;
import com.codahale.metrics.annotation.Timed;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@AllowAdminsAndKickstartUsers
public class FeedbackResource {

    @Autowired
    protected EmailService emailService;

    @RequestMapping(value = "/rest/feedback", method = RequestMethod.POST)
    @ResponseStatus(HttpStatus.OK)
    @Timed
    public void postFeedback(@RequestBody FeedbackRepresentation feedbackRepresentation) {
        // The sender comes from the security context, not from the body; only the feedback text
        // and the model id are read from the payload.
        User currentUser = SecurityUtils.getCurrentUserObject();
        emailService.postFeedback(currentUser, feedbackRepresentation.getFeedback(), feedbackRepresentation.getModelId());
    }
    
}
