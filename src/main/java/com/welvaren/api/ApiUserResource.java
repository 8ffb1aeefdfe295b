/*
 * Exposes REST endpoints under /enterprise that read and update a user, run an action on a user
 * such as a password change, request a password reset and stream a user's profile picture. Each
 * handler forwards its inputs to the one injected identity service, including the raw servlet
 * request or response where it has one, and adds no logic of its own.
 */
package com.welvaren.api;

import com.welvaren.model.idm.ResetPasswordRepresentation;
import com.welvaren.model.idm.UserActionRepresentation;
import com.welvaren.model.idm.UserRepresentation;
import com.welvaren.service.idm.AlfrescoIdmUserService;
import com.codahale.metrics.annotation.Timed;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/enterprise", produces = MediaType.APPLICATION_JSON_VALUE)
@Tag(name = "users", description = "Retrieve and manage users")
public class ApiUserResource {

    /**
     * Injected by Spring, every handler delegates to this service.
     */
    @Autowired
    protected AlfrescoIdmUserService userService;

    @RequestMapping(value = "/users/{userId}", method = RequestMethod.GET)
    @Timed
    @Operation(summary = "Get a user")
    public UserRepresentation getUser(@PathVariable Long userId, HttpServletResponse response) {
        // The servlet response is passed along with the id, so the service can act on the response
        // directly as well as return the user.
        return userService.getUser(userId, response);
    }

    @RequestMapping(value = "/users/{userId}", method = RequestMethod.PUT, consumes = MediaType.APPLICATION_JSON_VALUE)
    @Timed
    @Operation(summary = "Update a user")
    public UserRepresentation updateUser(
            @PathVariable Long userId,
            @RequestBody UserRepresentation userRequest,
            HttpServletResponse response) {
        return userService.updateUser(userId, userRequest, response);
    }

    /**
     * POST on a single user's path runs the action described by the body rather than creating a
     * user, and success is a fixed 200 with no body.
     */
    @RequestMapping(value = "/users/{userId}", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE)
    @ResponseStatus(HttpStatus.OK)
    @Timed
    @Operation(summary = "Execute an action for a specific user", description = "Typical action is updating/reset password")
    public void executeAction(
            @PathVariable Long userId,
            @RequestBody UserActionRepresentation actionRequest,
            HttpServletResponse response) {
        userService.executeAction(userId, actionRequest, response);
    }

    /**
     * This mapping is not under /users and takes no user id, so the user must come from the body;
     * the incoming request is forwarded to the service with it.
     */
    @RequestMapping(value = "/idm/passwords", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE)
    @ResponseStatus(HttpStatus.OK)
    @Timed
    @Operation(summary = "Request a password reset")
    @ApiResponse(responseCode = "400", description = "User with given email does not exist or is not active")
    public void requestPasswordReset(
            @RequestBody ResetPasswordRepresentation resetPassword,
            HttpServletRequest request) {
        userService.requestPasswordReset(resetPassword, request);
    }

    /*
     * Profile image
     */

    @Timed
    @RequestMapping(value = "/users/{userId}/picture", method = RequestMethod.GET, produces = "*/*")
    @Operation(summary = "Stream user profile picture")
    @ApiResponse(responseCode = "403", description = "User is not in the same tenant as current user")
    public void getProfilePicture(HttpServletResponse response, @PathVariable("userId") Long userId) {
        userService.getProfilePicture(response, userId);
    }

}
