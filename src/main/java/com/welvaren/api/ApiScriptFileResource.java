/*
 * Returns the script files used by processes as text/html, with one endpoint for controllers and
 * one for libraries. Each takes its text from the script file service.
 */
package com.welvaren.api;

import com.welvaren.service.runtime.AlfrescoScriptFileService;
import com.codahale.metrics.annotation.Timed;

import io.swagger.v3.oas.annotations.tags.Tag;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/enterprise/script-files", produces = "text/html")
@Tag(name = "script-files", description = "Retrieve script files associated with processes")
public class ApiScriptFileResource {

	@Autowired
	protected AlfrescoScriptFileService scriptFileService;
	
	@Timed
	@RequestMapping(value = "/controllers", method = RequestMethod.GET)
	public String getControllers(HttpServletResponse response) {
		// The servlet response is passed to the service as well as its String being returned. The
		// service can therefore act on the response before Spring writes the returned text as the
		// body.
		return scriptFileService.getControllers(response);
	}
	
	@Timed
	@RequestMapping(value = "/libraries", method = RequestMethod.GET)
	public String getLibraries(HttpServletResponse response) {
		return scriptFileService.getLibraries(response);
	}
}
