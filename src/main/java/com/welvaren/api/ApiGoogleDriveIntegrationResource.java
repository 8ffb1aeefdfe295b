/*
 * Connects a user's Google Drive account and lists its content. confirmAuthorisation is the target
 * of the OAuth popup redirect: given a code, it confirms the authorization for the current user,
 * completes that user's open authorization tasks and writes a page that notifies the opener
 * window; without a code, it writes a page reporting the error instead. getFiles wraps each Drive
 * file in a GoogleDriveContent. Both handlers refuse with NotPermittedException when the module is
 * disabled, and both convert GoogleDriveException through getValidException.
 */
package com.welvaren.api;

import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.component.SimpleContentTypeMapper;
import com.welvaren.rest.runtime.integration.dto.GoogleDriveContent;
import com.welvaren.security.SecurityUtils;
import com.welvaren.service.exception.BadRequestException;
import com.welvaren.service.exception.ConflictingRequestException;
import com.welvaren.service.exception.InternalServerErrorException;
import com.welvaren.service.exception.NotPermittedException;
import com.welvaren.service.runtime.integration.googledrive.GoogleDriveException;
import com.welvaren.service.runtime.integration.googledrive.GoogleDriveService;
import com.codahale.metrics.annotation.Timed;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.activiti.engine.TaskService;
import org.activiti.engine.task.Task;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/enterprise/integration/google-drive", produces = "application/json")
@Tag(name = "integration-drive", description = "Manage Google Drive integration")
public class ApiGoogleDriveIntegrationResource {

    /**
     * This page is written raw as the success response; its script runs in the popup and calls a
     * function on the window that opened it.
     */
    protected String CLOSE_POPUP_JS = "<html><head><script type='text/javascript'>opener.contentAccountAuthConfirmed();</script></head></html>";
    /**
     * %1$s takes the error code and %2$s the description, each inside single quotes, which is why
     * both values are passed through escapeEcmaScript before formatting.
     */
    protected String CLOSE_POPUP_WITH_ERROR_JS = "<html><head><script type='text/javascript'>opener.contentAccountAuthFailed('%1$s','%2$s');</script></head></html>";

    @Autowired
    protected GoogleDriveService googleDriveService;
    
    @Autowired
    protected SimpleContentTypeMapper simpleTypeMapper;
    
    @Autowired
    protected TaskService taskService;
    
    @RequestMapping(value = "/confirm-auth-request", method = RequestMethod.GET, produces = MediaType.TEXT_HTML_VALUE)
    @Timed
    @Operation(summary = "Drive Authorization", description = "Returns Drive OAuth HTML Page")
    public void confirmAuthorisation(HttpServletRequest request, HttpServletResponse response) {
      
        if (googleDriveService.isEnabled()) {
            
            // A present code parameter selects the success path; without it, the request is
            // handled as a failed authorization described by the error and error_description
            // parameters.
            String authorizationCode = request.getParameter("code");
            if (authorizationCode != null) {
              
                try {
                
                    // The same string form of the user id keys both the Drive confirmation and the
                    // task assignee query.
                    String currentUserId = SecurityUtils.getCurrentUserId().toString();
                    
                    googleDriveService.confirmAuthorization(currentUserId, authorizationCode);
                    
                	try {
                       	// When an authorization has been confirmed, any active tasks assigned to this user must be completed
                		List<Task> activeUserTasks = taskService.createTaskQuery().taskAssignee(currentUserId).taskName("Google Drive Authorization").list();
                		// Tasks are matched by assignee and exact name and are completed one by
                		// one, so a failing completion stops the remaining ones.
                		for (Task task : activeUserTasks) {
                			taskService.complete(task.getId());
                		}
                       } catch (Exception e) {
                           // This runs only after confirmAuthorization has returned, and on
                           // failure no HTML page is written.
                           throw new InternalServerErrorException("Error while automatically complete the Google Drive authorization tasks.");
                       }
               
                    // The content type is set before the body is written, because headers cannot
                    // change once the output stream has been committed.
                    response.setContentType(MediaType.TEXT_HTML_VALUE);
                    try {
                        IOUtils.write(CLOSE_POPUP_JS, response.getOutputStream());
                    } catch (IOException e) {
                        throw new InternalServerErrorException("Error while returning confirmation html after auth request");
                    }
                
                } catch (GoogleDriveException gde) {
                    throw getValidException(gde);
                }
                
            } else {
              
                // defaultString turns a missing parameter into an empty string, so the page never
                // shows the text null; for example, ?error=access_denied with no description gives
                // contentAccountAuthFailed('access_denied','').
                String errorCode = StringUtils.defaultString(request.getParameter("error"));
                String errorDescription = StringUtils.defaultString(request.getParameter("error_description"));
              
                response.setContentType(MediaType.TEXT_HTML_VALUE);
                try {
                    IOUtils.write(String.format(CLOSE_POPUP_WITH_ERROR_JS, StringEscapeUtils.escapeEcmaScript(errorCode),
                            StringEscapeUtils.escapeEcmaScript(errorDescription)), response.getOutputStream());
                } catch (IOException e) {
                    throw new InternalServerErrorException("Error while returning confirmation html after auth request");
                }
            }
            
        } else {
            throw new NotPermittedException("Google Drive module is not enabled.");
        }
    }
    
    @RequestMapping(value = "/files", method = RequestMethod.GET)
    @Timed
    @Operation(summary = "List files and folders")
    public ResultListDataRepresentation<GoogleDriveContent> getFiles(
            @RequestParam(value = "filter", required = false) String filter,
            @RequestParam(value = "parent", required = false) String parentId,
            @RequestParam(value = "currentFolderOnly", required = false) Boolean currentFolderOnly) {
        
        if (googleDriveService.isEnabled()) {
            try {
                FileList files = googleDriveService.getFiles(SecurityUtils.getCurrentUserId().toString(), filter, parentId, currentFolderOnly);
                List<GoogleDriveContent> resultList = new ArrayList<GoogleDriveContent>();
                // A null FileList gives an empty result instead of an error.
                if (files != null) {
                    for (File file : files.getFiles()) {
                        resultList.add(new GoogleDriveContent(file, simpleTypeMapper));
                    }
                }
                return new ResultListDataRepresentation<>(resultList);
                
            } catch (GoogleDriveException gde) {
                throw getValidException(gde);
            }
            
        } else {
            throw new NotPermittedException("Google Drive module is not enabled.");
        }
    }

    /**
     * Both credential problems, NOT_AUTHENTICATED and TOKEN_REFRESH_FAILED, map to
     * ConflictingRequestException, and every other error type maps to BadRequestException carrying
     * the Drive message. The method returns the exception instead of throwing it, so callers write
     * throw getValidException(gde) to end the branch.
     */
    protected RuntimeException getValidException(GoogleDriveException gde) {
        RuntimeException exception = null;
        switch (gde.getErrorType()) {
            case NOT_AUTHENTICATED:
                exception = new ConflictingRequestException("No credentials stored to access google drive");
                break;
            case TOKEN_REFRESH_FAILED:
                exception = new ConflictingRequestException("Credentials to access google drive are invalid or expired");
                break;
            default:
                exception = new BadRequestException("Error while calling google drive: " + gde.getMessage());
        }
        return exception;
    }
  
}
