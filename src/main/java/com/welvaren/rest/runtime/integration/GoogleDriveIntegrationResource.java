/*
 * Provides the Google Drive counterpart of the Box endpoints under /rest/integration/google-drive:
 * an authorization popup callback and a file listing. Both endpoints throw NotPermittedException
 * when googleDriveService.isEnabled() is false. GoogleDriveService receives the current user's id
 * as a String, converted from the Long held in the security context. Any GoogleDriveException is
 * mapped by getValidException to ConflictingRequestException for missing or unrefreshable
 * credentials and to BadRequestException otherwise.
 */
package com.welvaren.rest.runtime.integration;

import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.component.SimpleContentTypeMapper;
import com.welvaren.rest.runtime.integration.dto.GoogleDriveContent;
import com.welvaren.security.SecurityUtils;
import com.welvaren.service.exception.BadRequestException;
import com.welvaren.service.exception.ConflictingRequestException;
import com.welvaren.service.exception.InternalServerErrorException;
import com.welvaren.service.exception.NotPermittedException;
import com.welvaren.service.runtime.integration.ContentIntegrationService;
import com.welvaren.service.runtime.integration.googledrive.GoogleDriveException;
import com.welvaren.service.runtime.integration.googledrive.GoogleDriveService;
import com.codahale.metrics.annotation.Timed;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.owasp.encoder.Encode;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/rest/integration/google-drive")
public class GoogleDriveIntegrationResource {

    /**
     * Success page for the popup. Its script calls opener.contentAccountAuthConfirmed(), so the
     * opening page must define that function.
     */
    protected String CLOSE_POPUP_JS = "<html><head><script type='text/javascript'>" +
            "opener.contentAccountAuthConfirmed();" +
            "</script></head></html>";


    /**
     * Failure template. %1$s and %2$s land inside single-quoted JavaScript strings, so the values
     * must be JavaScript-encoded before formatting.
     */
    protected String CLOSE_POPUP_WITH_ERROR_JS = "<html><head><script type='text/javascript'>" +
            "opener.contentAccountAuthFailed('%1$s','%2$s');" +
            "</script></head></html>";

    @Autowired
    protected GoogleDriveService googleDriveService;

    @Autowired
    protected SimpleContentTypeMapper simpleTypeMapper;

    @Autowired
    protected ContentIntegrationService contentIntegrationService;


    /**
     * Redirect target of the Google Drive authorization popup. The page is written to the output
     * stream, so the method returns nothing.
     */
    @RequestMapping(value="/confirm-auth-request", method = RequestMethod.GET,produces = "text/html")
    @Timed
    public void confirmAuthorisation(HttpServletRequest request, HttpServletResponse response) {

        if (googleDriveService.isEnabled()) {

            String authorizationCode = request.getParameter("code");

            if (authorizationCode != null) {
                try {
                    // toString converts the Long id because the Google Drive service methods take
                    // the user id as a String.
                    String currentUserId = SecurityUtils.getCurrentUserId().toString();
                    googleDriveService.confirmAuthorization(currentUserId, authorizationCode);
                    // Signalling happens only after confirmAuthorization returns without a
                    // GoogleDriveException.
                    contentIntegrationService.signalGoogleDriveTasks();
                    // The content type is set before the first write, since headers cannot change
                    // after the stream is committed.
                    response.setContentType("text/html");
                    try {
                        IOUtils.write(CLOSE_POPUP_JS, response.getOutputStream());

                    } catch (IOException e) {
                        throw new InternalServerErrorException("Error while returning confirmation html after auth request");
                    }
                } catch (GoogleDriveException exception) {
                    // The mapped exception is thrown here because getValidException only
                    // constructs it.
                    throw getValidException(exception);
                }

            } else {
                // Missing error parameters become "", so the page then calls
                // contentAccountAuthFailed('','').
                String errorCode = StringUtils.defaultString(request.getParameter("error"));
                String errorDescription = StringUtils.defaultString(request.getParameter("error_description"));
                response.setContentType("text/html");

                try {
                    // The JavaScript encoding keeps quotes in the provider's values from breaking
                    // out of the string literals.
                    IOUtils.write(String.format(CLOSE_POPUP_WITH_ERROR_JS, Encode.forJavaScript(errorCode),
                            Encode.forJavaScript(errorDescription)), response.getOutputStream());

                } catch (IOException e) {
                    throw new InternalServerErrorException("Error while returning confirmation html after auth request");
                }
            }
        } else {
            throw new NotPermittedException("Google Drive module is not enabled.");
        }
    }


    /**
     * filter, parent and currentFolderOnly are all optional and are passed on as null when absent.
     * What null means is decided by GoogleDriveService.
     */
    @RequestMapping(value="/files", method = RequestMethod.GET, produces = "application/json")
    @Timed
    public ResultListDataRepresentation<GoogleDriveContent> getFiles(@RequestParam(value = "filter", required = false) String filter,
                                                                          @RequestParam(value = "parent", required = false) String parentId,
                                                                          @RequestParam(value = "currentFolderOnly", required = false) Boolean currentFolderOnly) {
        if (googleDriveService.isEnabled()) {
            try {
                FileList files = googleDriveService.getFiles(SecurityUtils.getCurrentUserId().toString(), filter, parentId, currentFolderOnly);
                List<GoogleDriveContent> resultList = new ArrayList<>();
                // A null FileList gives an empty result list instead of a NullPointerException.
                if (files != null) {
                    for (File file : files.getFiles()) {
                        resultList.add(new GoogleDriveContent(file, simpleTypeMapper));
                    }
                }
                return new ResultListDataRepresentation<>(resultList);

            } catch (GoogleDriveException exception) {
                throw getValidException(exception);
            }
        } else {
            throw new NotPermittedException("Google Drive module is not enabled.");
        }
    }


    /**
     * Turns a GoogleDriveException into the exception to throw. Both credential problems map to
     * ConflictingRequestException, and every other error type maps to BadRequestException with
     * Drive's message appended.
     */
    protected RuntimeException getValidException(GoogleDriveException exception) {
        RuntimeException runtimeException = null;
        switch (exception.getErrorType()) {
            case NOT_AUTHENTICATED:
                runtimeException = new ConflictingRequestException("No credentials stored to access google drive");
                break;
            case TOKEN_REFRESH_FAILED:
                runtimeException = new ConflictingRequestException("Credentials to access google drive are invalid or expired");
                break;
            default:
                runtimeException = new BadRequestException("Error while calling google drive: " + exception.getMessage());
                break;
        }
        return runtimeException;
    }
}
