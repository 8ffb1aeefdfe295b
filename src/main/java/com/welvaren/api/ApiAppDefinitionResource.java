/*
 * Serves JSON endpoints under /enterprise/app-definitions for reading, updating, exporting,
 * importing, publishing and deleting app definitions; the class carries the
 * AllowAdminsAndKickstartUsers annotation. Every handler except delete hands its parameters to
 * AlfrescoAppDefinitionService and returns its result; delete goes to
 * AlfrescoRuntimeAppDefinitionService. Imports come in pairs: one variant takes only the uploaded
 * file, and the other also takes a model id naming an existing definition and calls the service's
 * NewVersion method. The publish-app pair follows the same split but calls the import-and-publish
 * service methods. The two plain import handlers run inside the activitiTransactionManager
 * transaction.
 */
package com.welvaren.api;

import com.welvaren.model.editor.AppDefinitionPublishRepresentation;
import com.welvaren.model.editor.AppDefinitionRepresentation;
import com.welvaren.model.editor.AppDefinitionSaveRepresentation;
import com.welvaren.model.editor.AppDefinitionUpdateResultRepresentation;
import com.welvaren.security.annotations.AllowAdminsAndKickstartUsers;
import com.welvaren.service.editor.AlfrescoAppDefinitionService;
import com.welvaren.service.runtime.AlfrescoRuntimeAppDefinitionService;
import com.codahale.metrics.annotation.Timed;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping(value = "/enterprise/app-definitions", produces = "application/json")
@Tag(name = "app-definitions", description = "Retrieve and manage app definitions")
@AllowAdminsAndKickstartUsers
public class ApiAppDefinitionResource {
	
	/**
	 * Editor-side service used by every handler except deleteAppDefinition.
	 */
	@Autowired
	protected AlfrescoAppDefinitionService appDefinitionService;

	/**
	 * Used only by deleteAppDefinition.
	 */
	@Autowired
	protected AlfrescoRuntimeAppDefinitionService runtimeAppDefinitionService;

	/**
	 * modelId is a Long, so a non-numeric path segment fails binding before the service is called.
	 */
	@Timed
	@RequestMapping(value = "/{modelId}", method = RequestMethod.GET)
	@Operation(summary = "Get an app definition")
	public AppDefinitionRepresentation getAppDefinition(@PathVariable @Parameter(description = "Application definition ID") Long modelId) {
		return appDefinitionService.getAppDefinition(modelId);
	}

	@Timed
	@RequestMapping(value = "/{modelId}", method = RequestMethod.PUT)
	@Operation(summary = "Update an app definition")
	public AppDefinitionUpdateResultRepresentation updateAppDefinition(@PathVariable("modelId") @Parameter(description = "Application definition ID") Long modelId, @RequestBody AppDefinitionSaveRepresentation updatedModel) {
		// The path variable is named explicitly as modelId, which ties the binding to the URI
		// template. The path id and the body are passed separately.
		return appDefinitionService.updateAppDefinition(modelId, updatedModel);
	}
	
	@Timed
	@RequestMapping(value="/{modelId}/export", method = { RequestMethod.GET })
	@Operation(summary = "Export an app definition", description = 
	"This will return a zip file containing the app definition model and all related models (process definitions and forms).")
	@ApiResponses(value = { @ApiResponse(responseCode = "400", description = "No application definition id provided"),
			@ApiResponse(responseCode = "403", description = "User has no sufficient capabilities or permissions"),
			@ApiResponse(responseCode = "500", description = "Could not deserialize app definition <div><b>or</b></div> " +
					"Model contains validation errors, please fix the issues in the editor <div><b>or</b></div> " +
					"Could not generate app definition zip archive") })
	public void exportAppDefinition(HttpServletResponse response,
			@Parameter(required = true, description = "modelId from a runtime app or the id of an app definition model") @PathVariable Long modelId) 
					throws IOException {
		// Void handler: the service is handed the raw servlet response to write the export into,
		// and any IOException propagates out of the handler.
		appDefinitionService.exportAppDefinition(response, modelId);
	}
	
	/**
	 * Spring rolls this activitiTransactionManager transaction back if the import throws an
	 * unchecked exception, so the service's writes through that manager commit or roll back
	 * together.
	 */
	@Timed
	@Transactional("activitiTransactionManager")
	@RequestMapping(value={"/import"}, method = RequestMethod.POST)
	@Operation(summary = "Import a new app definition", description =
			"Allows a zip file to be uploaded containing an app definition and any number of included models." +
			"<p>" + 
			"This is useful to bootstrap an environment (for users or continuous integration)." +
			"<p>" + 
			"Before using any processes included in the import the app must be published and deployed.")
	public AppDefinitionRepresentation importAppDefinition(HttpServletRequest request, @RequestParam("file") MultipartFile file,
			@RequestParam(required = false, defaultValue = "false") @Parameter(description = "Whether to renew user and group identifiers") String renewIdmEntries) {
		// renewIdmEntries arrives as text, and parseBoolean maps it. "true" in any letter case
		// gives true, while the default "false", an empty value or something like "yes" all give
		// false.
		return appDefinitionService.importAppDefinition(request, file, Boolean.parseBoolean(renewIdmEntries));
	}

	/**
	 * The method name is shared with the handler above; Java allows this because the parameter
	 * lists differ, and Spring picks the handler by its mapping, not by name.
	 */
	@Timed
	@Transactional("activitiTransactionManager")
	@RequestMapping(value={"/{modelId}/import"}, method = RequestMethod.POST)
	@Operation(summary = "Update the content of an existing app", description =
			"Imports an app inside an existing app definition and creates a new version" + 
			"<p>" + 
			"Before using any new or updated processes included in the import the app must be (re-)published and deployed.")
	public AppDefinitionRepresentation importAppDefinition(HttpServletRequest request, @PathVariable("modelId") Long modelId,
			@RequestParam("file") MultipartFile file) {
		// Unlike the file-only import, this variant has no renewIdmEntries switch, and the target
		// definition is the path id.
		return appDefinitionService.importAppDefinitionNewVersion(request, file, modelId);
	}
	
	@Timed
	@RequestMapping(value = "/{modelId}/publish", method = RequestMethod.POST)
	@Operation(summary = "Publish an app definition", description =
			"Publishing an app definition makes it available for use. " +
					"The application must not have any validation errors or an error will be returned." + 
			"<p>"+
					"Before an app definition can be used by other users, it must also be deployed for their use")
	public AppDefinitionUpdateResultRepresentation publishAppDefinition(@PathVariable("modelId") Long appDefinitionId, @RequestBody AppDefinitionPublishRepresentation publishModel) {
		// The path variable modelId is bound to appDefinitionId, and the publish body goes to the
		// service alongside it.
		return appDefinitionService.publishAppDefinition(appDefinitionId, publishModel);
	}

  @RequestMapping(value = "/publish-app", method = RequestMethod.POST)
  @Timed
  public AppDefinitionUpdateResultRepresentation importAndPublishApp(HttpServletRequest request,
      @RequestParam("file") MultipartFile file)
  {
    // Imports and publishes the uploaded file in one service call, without naming an existing
    // model id.
    return appDefinitionService.importAndPublishAppDefinition(request, file);
  }

  @RequestMapping(value = "/{modelId}/publish-app", method = RequestMethod.POST)
  @Timed
  public AppDefinitionUpdateResultRepresentation importAndPublishApp(@PathVariable("modelId") Long appDefinitionId,
      HttpServletRequest request, @RequestParam("file") MultipartFile file)
  {
    // The controller receives the path id first, but the service takes its arguments in the order
    // request, file, id.
    return appDefinitionService.importAndPublishAppDefinitionNewVersion(request, file, appDefinitionId);
  }

  @RequestMapping(value = "/{appDefinitionId}", method = RequestMethod.DELETE)
  @Timed
  public void deleteAppDefinition(@PathVariable("appDefinitionId") Long appDefinitionId)
  {
    // Deletion goes through the runtime service, not the editor service used elsewhere. With no
    // @ResponseStatus, this void handler answers with Spring's default 200.
    runtimeAppDefinitionService.deleteAppDefinition(appDefinitionId);
  }
}
