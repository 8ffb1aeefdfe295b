/*
 * Stand-in for the office-protocol servlet library (see README): the Workflow SOAP service's
 * GetWorkflowDataForItem and StartWorkflow.
 */
package com.xaldon.officeservices.workflow;

import com.xaldon.officeservices.SoapServlet;
import com.xaldon.officeservices.UserData;
import com.xaldon.officeservices.protocol.SimpleSoapParser;
import com.xaldon.officeservices.protocol.SoapParameter;

import javax.servlet.http.HttpServletRequest;

public abstract class AbstractWorkflowService extends SoapServlet {

    private static final long serialVersionUID = 1L;

    public abstract WorkflowData getWorkflowDataForItem(String item, UserData userData, SimpleSoapParser parser, HttpServletRequest request);

    public abstract boolean startWorkflow(String item, String templateId, SoapParameter workflowParameters, UserData userData, SimpleSoapParser parser,
            HttpServletRequest request);

    @Override
    protected String answer(String operation, SimpleSoapParser parser, UserData userData, HttpServletRequest request) {
        String item = parser.getParameterValue("item");
        switch (operation) {
        case "GetWorkflowDataForItem":
            return result(operation, required(getWorkflowDataForItem(item, userData, parser, request), "There is no workflow data for " + item).toXml());
        case "StartWorkflow":
            required(startWorkflow(item, parser.getParameterValue("templateId"), parser.getParameter("workflowParameters"), userData, parser, request),
                    "No workflow is started on " + item);
            return result(operation, "");
        default:
            return unknown(operation);
        }
    }
}
