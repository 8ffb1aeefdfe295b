/*
 * Serves the calling user's own profile under /enterprise: reading and updating account details,
 * reading and replacing the profile picture, and changing the password. Each handler forwards to
 * the single injected profile service without passing any user id. Which account is affected is
 * therefore decided by the service, not by anything in the request path.
 */
package com.welvaren.api;

import com.welvaren.model.common.ImageUploadRepresentation;
import com.welvaren.model.idm.ChangePasswordRepresentation;
import com.welvaren.model.idm.UserRepresentation;
import com.welvaren.service.idm.AlfrescoIdmProfileService;
import com.codahale.metrics.annotation.Timed;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@Tag(name = "user-profile", description = "Manage user profile")
@RestController
@RequestMapping(value = "/enterprise", produces = "application/json")
public class ApiIdmProfileResource {

    /**
     * Sole collaborator, field-injected by Spring.
     */
    @Autowired
    protected AlfrescoIdmProfileService profileService;

    /**
     * Returns account information.
     * GET enterprise/profile
     */
    @Timed
    @RequestMapping(value = "/profile", method = RequestMethod.GET)
    @Operation(summary = "Get user profile", description = "This operation returns account information for the current user. This is useful to get the name, email, the groups that the user is part of, the user picture, etc.")
    public UserRepresentation getProfile() {
        // No request data is passed on, so the user returned is whatever the service treats as
        // current.
        return profileService.getProfile();
    }

    /**
     * Update account details.
     * POST enterprise/profile
     * Only the first name, last name, email and company can be updated
     */
    @Timed
    @RequestMapping(value = "/profile", method = RequestMethod.POST)
    @Operation(summary = "Update user profile", description = "Only a first name, last name, email and company can be updated")
    public UserRepresentation updateUser(@RequestBody UserRepresentation userRepresentation) {
        // The whole body is forwarded as is; this handler drops no fields itself.
        return profileService.updateUser(userRepresentation);
    }

    /**
     * Get the user profile picture.
     * GET enterprise/profile-picture
     * This operation returns an image file!
     */
    @Timed
    @RequestMapping(value = "/profile-picture", method = RequestMethod.GET)
    @Operation(summary = "Retrieve user profile picture", description = "Generally returns an image file")
    public void getProfilePicture(HttpServletResponse response) {
        // The raw servlet response is handed over so the service writes the bytes and headers
        // itself. Because the handler takes the response and returns void, Spring renders no body
        // of its own.
        profileService.getProfilePicture(response);
    }

    /**
     * Change the profile picture.
     * POST enterprise/profile-picture
     */
    @Timed
    @RequestMapping(value = "/profile-picture", method = RequestMethod.POST)
    @Operation(summary = "Change user profile picture")
    public ImageUploadRepresentation uploadProfilePicture(@RequestParam("file") MultipartFile file) {
        // The multipart part must be named file; without it Spring rejects the request with a 400
        // before this runs.
        return profileService.uploadProfilePicture(file);
    }

    /**
     * Change password
     * POST enterprise/profile-password
     */
    @Timed
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/profile-password", method = RequestMethod.POST)
    @Operation(summary = "Change user password")
    @ApiResponse(responseCode = "400", description = "Password was empty or old password did not match")
    public void changePassword(@RequestBody ChangePasswordRepresentation changePasswordRepresentation) {
        // Nothing here inspects the body, so any 400 listed in the API docs has to be raised by
        // the service.
        profileService.changePassword(changePasswordRepresentation);
    }
}
