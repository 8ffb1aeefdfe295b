/*
 * Publishes the login inherited from AbstractLoginResource at POST /rest/integration/login, with a
 * JSON body and timing metrics.
 */
package com.welvaren.rest.runtime.integration;

import com.welvaren.rest.runtime.integration.dto.LoginRepresentation;
import com.welvaren.rest.runtime.integration.dto.LoginTokenRepresentation;
import com.codahale.metrics.annotation.Timed;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/rest/integration")
public class LoginResource extends AbstractLoginResource {

    @Override
    @RequestMapping(value = "/login", method = RequestMethod.POST, produces = "application/json")
    @Timed
    public LoginTokenRepresentation login(@RequestBody LoginRepresentation login, HttpServletRequest request) {
        // The override adds only the web mapping and timing. The token is produced entirely by the
        // inherited implementation, which also receives the HTTP request.
        return super.login(login, request);
    }
}
