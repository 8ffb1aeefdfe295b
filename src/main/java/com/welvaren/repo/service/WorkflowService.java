/*
 * Serves the office workflow endpoint as a servlet on AbstractWorkflowService. Authentication
 * negotiation, challenge and invalidation are all passed straight to the injected
 * HttpAuthenticator. For any item, getWorkflowDataForItem reports fixed "Sparta" labels paired
 * with the server's base URL. startWorkflow reports success for any input without acting on it.
 */
package com.welvaren.repo.service;

import com.welvaren.repo.auth.HttpAuthenticator;
import com.xaldon.officeservices.UserData;
import com.xaldon.officeservices.protocol.SimpleSoapParser;
import com.xaldon.officeservices.protocol.SoapParameter;
import com.xaldon.officeservices.vfs.VirtualFileSystem;
import com.xaldon.officeservices.workflow.AbstractWorkflowService;
import com.xaldon.officeservices.workflow.WorkflowData;

import java.io.IOException;

import javax.inject.Inject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorkflowService extends AbstractWorkflowService {

	private static final long serialVersionUID = 5911169104871093327L;

	@Inject protected VirtualFileSystem virtualFileSystem;
	@Inject protected HttpAuthenticator authenticator;
    /**
     * When non-null, getSitePrefix returns this value verbatim instead of deriving one from the
     * request.
     */
    protected String serverUrlOverwrite;
	
	/**
	 * Uses a fixed logger name rather than one derived from this class, so log configuration must
	 * target that name.
	 */
	protected Logger logger = LoggerFactory.getLogger("com.alfresco.sparta.office.Workflow");
	
	@Override
	public void init() throws ServletException {
		super.init();
	}

	public WorkflowData getWorkflowDataForItem(String item, UserData userData, SimpleSoapParser parser, HttpServletRequest request) {
        // The same base URL fills both URL positions of the WorkflowData, each paired with the
        // "Sparta" label.
        String sitePrefix = getSitePrefix(request);
        return new WorkflowData( "Sparta", sitePrefix, "Sparta", sitePrefix );
	}
	
	public boolean startWorkflow(String item, String templateId, SoapParameter workflowParameters, UserData userData, SimpleSoapParser parser, HttpServletRequest request) {
        return true;
	}

    protected String getSitePrefix(HttpServletRequest request) {
    	if( serverUrlOverwrite != null ) {
		    return serverUrlOverwrite;    		
    	}
		String protocol = request.isSecure() ? "https://" : "http://";
		int defaultPort = request.isSecure() ? 443 : 80;
		String portString = request.getServerPort() != defaultPort ? ":" + Integer.toString( request.getServerPort() ) : "";
		return protocol + request.getServerName() + portString;
    }
    
	/**
	 * The authenticator decides the resulting UserData, including whether the request must be
	 * challenged.
	 */
	public UserData negotiateAuthentication(HttpServletRequest request, HttpServletResponse response) throws IOException {
		return authenticator.negotiateAuthentication(request, response);
	}

	public void requestAuthentication(HttpServletRequest request, HttpServletResponse response) throws IOException {
		authenticator.requestAuthentication(request, response);
	}

	public void invalidateAuthentication(UserData userData, HttpServletRequest request, HttpServletResponse response) throws IOException {
		authenticator.invalidateAuthentication(userData, request, response);
	}
	
}
