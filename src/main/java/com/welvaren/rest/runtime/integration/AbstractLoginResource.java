/*
 * Performs an embedded login against a named integration endpoint. It requires an endpoint, a
 * secret and a username, passes them to the login service together with the caller's address and
 * User-Agent, and wraps the returned remember-me token for the response. Failures become service
 * exceptions: bad request for a missing field, unauthorized for a rejected secret, not found for
 * an unknown endpoint, and internal server error for other login or I/O errors.
 */
package com.welvaren.rest.runtime.integration;

import com.welvaren.domain.idm.PersistentToken;
import com.welvaren.rest.runtime.integration.dto.LoginRepresentation;
import com.welvaren.rest.runtime.integration.dto.LoginTokenRepresentation;
import com.welvaren.service.exception.BadRequestException;
import com.welvaren.service.exception.InternalServerErrorException;
import com.welvaren.service.exception.NotFoundException;
import com.welvaren.service.exception.UnauthorizedException;
import com.welvaren.service.runtime.integration.login.LoginException;
import com.welvaren.service.runtime.integration.login.LoginService;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;

public class AbstractLoginResource
{

    @Autowired
    protected LoginService loginService;

    public LoginTokenRepresentation login(LoginRepresentation login, HttpServletRequest request)
    {
        String endpoint = login.getEndpoint();
        // Fields are checked in the order endpoint, secret, username, so a body holding only a
        // username is rejected with the endpoint message; empty strings are not null and pass all
        // three checks.
        if (endpoint == null)
        {
            throw new BadRequestException("An integration endpoint must be provided to perform an embedded login.");
        }

        String secret = login.getSecret();
        if (secret == null)
        {
            throw new BadRequestException("A secret must be provided to perform an embedded login.");
        }

        String username = login.getUsername();
        if (username == null)
        {
            throw new BadRequestException("A username must be provided to perform an embedded login.");
        }

        try
        {
            PersistentToken rememberMeToken = null;
            try
            {
                String userAgent = request.getHeader("User-Agent");
                String remoteAddress = request.getRemoteAddr();
                // getHeader returns null when no User-Agent header is sent, so the service can
                // receive a null agent.
                rememberMeToken = loginService.login(username, endpoint, secret, remoteAddress, userAgent);

                // A null token means the endpoint did not accept the secret, which is reported as
                // unauthorized and not as a server error.
                if (rememberMeToken == null)
                {
                    throw new UnauthorizedException("Could not authenticate using secret  provided for endpoint '" + login.getEndpoint()
                            + "' since it was not accepted as valid secret by the endpoint.");
                }
                else
                {
                    return new LoginTokenRepresentation(rememberMeToken);
                }

            }
            catch (LoginException e)
            {
                // Only a missing endpoint configuration is reported as not found; every other
                // login error type becomes an internal server error.
                if (e.getErrorType() == LoginException.ErrorType.CONFIG_NOT_FOUND)
                {
                    throw new NotFoundException("Could not find a configured endpoint named '" + endpoint + "'.");
                }

                throw new InternalServerErrorException("Could not authenticate against '" + endpoint + "'.");
            }
        }
        catch (IOException e)
        {
            throw new InternalServerErrorException("Could not authenticate against endpoint '" + login.getEndpoint() + "'");
        }
    }
}
