/*
 * Works on the signed-in user only: getCurrentUser reloads that user by the id from SecurityUtils
 * on every call. The profile, picture and password operations change that user in place through
 * the users service and the picture service.
 */
package com.welvaren.service.idm;

import com.welvaren.domain.idm.User;
import com.welvaren.model.common.ImageUploadRepresentation;
import com.welvaren.model.idm.ChangePasswordRepresentation;
import com.welvaren.model.idm.UserRepresentation;
import com.welvaren.security.SecurityUtils;
import com.welvaren.service.exception.BadRequestException;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

/**
 * The signed-in user's own profile, picture and password.
 */
@Service
@Transactional
public class AlfrescoIdmProfileService {

    @Autowired
    protected AlfrescoIdmUsersService usersService;

    @Autowired
    protected PictureService pictureService;

    @Autowired
    protected PasswordEncoder passwordEncoder;

    public UserRepresentation getProfile() {
        return usersService.toRepresentation(getCurrentUser());
    }

    /**
     * Only the first name, last name, email and company change.
     */
    public UserRepresentation updateUser(UserRepresentation userRepresentation) {
        User user = getCurrentUser();
        usersService.updateBasicDetails(user, userRepresentation);
        return usersService.toRepresentation(user);
    }

    public void getProfilePicture(HttpServletResponse response) {
        // Writes whatever picture id the user has; how a missing picture is handled is up to the
        // picture service.
        pictureService.writePicture(getCurrentUser().getPictureId(), response);
    }

    public ImageUploadRepresentation uploadProfilePicture(MultipartFile file) {
        // The picture is stored before its id is set on the user, so the user is only pointed at a
        // picture that was already saved.
        ImageUploadRepresentation picture = pictureService.savePicture(file);
        getCurrentUser().setPictureId(picture.getId());
        return picture;
    }

    public void changePassword(ChangePasswordRepresentation changePasswordRepresentation) {
        User user = getCurrentUser();
        String oldPassword = changePasswordRepresentation.getOldPassword();
        // A missing old password, a user without a stored password and a wrong password all give
        // the same error, so the caller cannot tell them apart; the check runs before any change.
        if (oldPassword == null || user.getPassword() == null || !passwordEncoder.matches(oldPassword, user.getPassword())) {
            throw new BadRequestException("The old password does not match");
        }
        // The new password goes to usersService.setPassword without any check here.
        usersService.setPassword(user, changePasswordRepresentation.getNewPassword());
    }

    protected User getCurrentUser() {
        return usersService.getUser(SecurityUtils.getCurrentUserId());
    }
}
