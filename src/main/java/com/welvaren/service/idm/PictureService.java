/*
 * Saves an uploaded image file as a Picture row that holds its original name, content type and
 * bytes, and returns the new id and name. writePicture streams a stored picture back to an HTTP
 * response under its stored content type.
 */
package com.welvaren.service.idm;

import com.welvaren.domain.idm.Picture;
import com.welvaren.model.common.ImageUploadRepresentation;
import com.welvaren.repository.idm.PictureRepository;
import com.welvaren.service.exception.BadRequestException;
import com.welvaren.service.exception.InternalServerErrorException;
import com.welvaren.service.exception.NotFoundException;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * Stores uploaded pictures (profile pictures, tenant logos) and streams them back.
 */
@Service
public class PictureService {

    @Autowired
    protected PictureRepository pictureRepository;

    public ImageUploadRepresentation savePicture(MultipartFile file) {
        // The check uses the content type the client declared, not the bytes; a missing type is
        // rejected as well.
        if (file.getContentType() == null || !file.getContentType().startsWith("image/")) {
            throw new BadRequestException("Only images can be uploaded, not " + file.getContentType());
        }
        try {
            // The whole file is read into memory and stored in one row; the returned id is what
            // writePicture takes.
            Picture picture = pictureRepository.save(new Picture(file.getOriginalFilename(), file.getContentType(), file.getBytes()));
            return new ImageUploadRepresentation(picture.getId(), picture.getName());
        } catch (IOException e) {
            throw new InternalServerErrorException("The picture could not be read");
        }
    }

    public void writePicture(Long pictureId, HttpServletResponse response) {
        // A null id and an unknown id both end in the same NotFoundException.
        Picture picture = pictureId != null ? pictureRepository.findById(pictureId).orElse(null) : null;
        if (picture == null) {
            throw new NotFoundException("No picture found");
        }
        // The content type is set before the body is written, because headers cannot change once
        // output has started.
        response.setContentType(picture.getMimeType());
        try {
            response.getOutputStream().write(picture.getData());
        } catch (IOException e) {
            throw new InternalServerErrorException("The picture could not be sent");
        }
    }
}
