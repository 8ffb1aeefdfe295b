package com.welvaren.rest.runtime;

import com.welvaren.service.runtime.AlfrescoScriptFileService;
import com.codahale.metrics.annotation.Timed;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * Serves script bundles as JavaScript text rather than JSON.
 */
@RestController
public class ScriptFileResource {

    @Autowired
    protected AlfrescoScriptFileService scriptFileService;

	
    /**
     * Returns a single factory js file for all defined script controllers.
     */
	@Timed
    @RequestMapping(value = "/rest/script-files/controllers", 
        method = RequestMethod.GET, 
        produces = "application/javascript"
    )
    public String getControllers(HttpServletResponse response) {
		// The service receives the response so it can set headers itself; the returned string
		// becomes the script body.
		return scriptFileService.getControllers(response);
	}
	
	/**
	 * Returns a single javascript library file that contains all defined javascript helper libraries.
	 */
	@Timed
    @RequestMapping(value = "/rest/script-files/libraries", 
        method = RequestMethod.GET, 
        produces = "application/javascript"
    )
    public String getLibraries(HttpServletResponse response) {
		// All helper libraries are combined into one script response.
		return scriptFileService.getLibraries(response);
	}

}
