/*
 * Reads and changes single users on behalf of other users. Reads go through getVisibleUser, which
 * allows any user whose tenant the current user can see. Changes go through getChangeableUser,
 * which lets users change themselves and otherwise requires the tenant-management check. Password
 * updates go to the users service and resets become email actions; requestPasswordReset is the one
 * path that uses no current user.
 */
package com.welvaren.service.idm;

import com.welvaren.domain.idm.User;
import com.welvaren.domain.idm.UserEmailAction;
import com.welvaren.model.idm.ResetPasswordRepresentation;
import com.welvaren.model.idm.UserActionRepresentation;
import com.welvaren.model.idm.UserRepresentation;
import com.welvaren.repository.idm.UserRepository;
import com.welvaren.security.SecurityUtils;
import com.welvaren.service.exception.BadRequestException;
import com.welvaren.service.exception.NotPermittedException;


import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Users as other users see them: anyone reads the users of their own tenant; a user changes
 * themselves, an administrator the users of the tenants they manage.
 */
@Service
@Transactional
public class AlfrescoIdmUserService {

    /**
     * Action names accepted by executeAction; any other value is rejected.
     */
    public static final String ACTION_UPDATE_PASSWORD = "updatePassword";
    public static final String ACTION_RESET_PASSWORD = "resetPassword";

    @Autowired
    protected AlfrescoIdmUsersService usersService;

    @Autowired
    protected UserRepository userRepository;

    @Autowired
    protected EmailActionService emailActionService;

    @Autowired
    protected PictureService pictureService;

    public UserRepresentation getUser(Long userId, HttpServletResponse response) {
        return usersService.toRepresentation(getVisibleUser(userId));
    }

    public UserRepresentation updateUser(Long userId, UserRepresentation userRequest, HttpServletResponse response) {
        User user = getChangeableUser(userId);
        usersService.updateBasicDetails(user, userRequest);
        return usersService.toRepresentation(user);
    }

    public void executeAction(Long userId, UserActionRepresentation actionRequest, HttpServletResponse response) {
        // The permission check runs before the action is read, so a caller who may not change the
        // user fails that check even with an unknown action.
        User user = getChangeableUser(userId);
        if (ACTION_UPDATE_PASSWORD.equals(actionRequest.getAction())) {
            // Sets the new password directly without asking for the old one, so a tenant
            // administrator can set another user's password.
            usersService.setPassword(user, actionRequest.getNewPassword());
        } else if (ACTION_RESET_PASSWORD.equals(actionRequest.getAction())) {
            // Creates a reset email action instead of changing the password here.
            emailActionService.createAction(user, UserEmailAction.Type.RESET_PASSWORD);
        } else {
            // A null action also lands here, giving the message "Unknown action null".
            throw new BadRequestException("Unknown action " + actionRequest.getAction());
        }
    }

    /**
     * Mails a reset link to an active user; works signed out.
     */
    public void requestPasswordReset(ResetPasswordRepresentation resetPassword, HttpServletRequest request) {
        // A null email skips the lookup; a given email is matched ignoring case.
        User user = resetPassword.getEmail() != null ? userRepository.findByEmailIgnoreCase(resetPassword.getEmail()) : null;
        // A missing email, an unknown email and an inactive user all get the same error.
        if (user == null || !User.STATUS_ACTIVE.equals(user.getStatus())) {
            throw new BadRequestException("User with given email does not exist or is not active");
        }
        emailActionService.createAction(user, UserEmailAction.Type.RESET_PASSWORD);
    }

    public void getProfilePicture(HttpServletResponse response, Long userId) {
        pictureService.writePicture(getVisibleUser(userId).getPictureId(), response);
    }

    protected User getVisibleUser(Long userId) {
        User user = usersService.getUser(userId);
        if (!SecurityUtils.currentUserCanSeeTenant(user.getTenantId())) {
            throw new NotPermittedException("User is not in the same tenant as current user");
        }
        return user;
    }

    protected User getChangeableUser(Long userId) {
        User user = usersService.getUser(userId);
        // A user's own id bypasses the management check, so everyone may change themselves
        // whatever their tenant rights.
        if (!user.getId().equals(SecurityUtils.getCurrentUserId())) {
            SecurityUtils.checkCurrentUserCanManageTenant(user.getTenantId());
        }
        return user;
    }
}
