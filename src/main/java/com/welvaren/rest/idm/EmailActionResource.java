/*
 * Serves email action tokens over REST: GET describes the action behind a token, POST carries it
 * out. Both endpoints resolve the token through getEmailActionFromToken, which turns the service's
 * IllegalArgumentException and IllegalStateException into NotFoundException. POST then dispatches
 * on the action type, and a password reset also needs a password field in the JSON body.
 */
package com.welvaren.rest.idm;

import com.welvaren.domain.idm.UserEmailAction;
import com.welvaren.model.idm.EmailActionRepresentation;
import com.welvaren.service.exception.BadRequestException;
import com.welvaren.service.exception.NotFoundException;
import com.welvaren.service.idm.EmailActionService;
import com.codahale.metrics.annotation.Timed;
import com.fasterxml.jackson.databind.node.ObjectNode;

import javax.inject.Inject;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class EmailActionResource {

    @Inject
    private EmailActionService emailActionService;

    @RequestMapping(value ="/rest/idm/email-actions/{token}", method = RequestMethod.GET, produces = "application/json")
    @Timed
    public EmailActionRepresentation getEmailAction(@PathVariable String token) {
        UserEmailAction actionForToken = getEmailActionFromToken(token);

        // Only describes the action; executing it is done by the POST endpoint

        return new EmailActionRepresentation(actionForToken);
    }

    @RequestMapping(value ="/rest/idm/email-actions/{token}", method = RequestMethod.POST)
    @ResponseStatus(HttpStatus.OK)
    @Timed
    public void executeAction(@PathVariable String token, @RequestBody ObjectNode actionParameters) {
        // IllegalStateException raised while executing the action is also reported as
        // NotFoundException.
        try {
            UserEmailAction actionForToken = getEmailActionFromToken(token);
            switch (actionForToken.getType()) {

                case ACTIVATE_ACCOUNT:
                    emailActionService.executeActivateAccountAction(actionForToken);
                    break;

                case RESET_PASSWORD:
                    // A reset without a password field is rejected before the service is called;
                    // asText turns a non-string JSON value into its text form.
                    if (actionParameters.has("password")) {
                        emailActionService.executeResetPasswordAction(actionForToken, actionParameters.get("password").asText());
                    } else {
                        throw new BadRequestException("New password is required");
                    }
                    break;

                // Any other action type is accepted and answered with 200 without doing anything.
                default:
                    break;
            }
        } catch (IllegalStateException ise) {
            throw new NotFoundException();
        }
    }

    /**
     * Both exception types map to the same NotFoundException, so a client cannot tell an unknown
     * token from one in an unusable state.
     */
    protected UserEmailAction getEmailActionFromToken(String token) {
        try {
            return emailActionService.getActionForToken(token);

        } catch (IllegalArgumentException iae) {
            throw new NotFoundException();

        } catch (IllegalStateException ise) {
            throw new NotFoundException();
        }
    }

}
