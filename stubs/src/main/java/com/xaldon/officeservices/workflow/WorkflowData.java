/*
 * Stand-in for the office-protocol servlet library (see README): the workflows of an item and the
 * web and list that hold it.
 */
package com.xaldon.officeservices.workflow;

import com.xaldon.officeservices.protocol.HtmlEncoder;

public class WorkflowData {

    private final String xml;

    public WorkflowData(String webTitle, String webUrl, String listTitle, String listUrl) {
        xml = "<WorkflowData><ToDoData/><TemplateData><Web Title=\"" + HtmlEncoder.encode(webTitle) + "\" Url=\"" + HtmlEncoder.encode(webUrl)
                + "\"/><List Title=\"" + HtmlEncoder.encode(listTitle) + "\" Url=\"" + HtmlEncoder.encode(listUrl)
                + "\"/><WorkflowTemplates/></TemplateData><ActiveWorkflowsData><Workflows/></ActiveWorkflowsData><DefaultWorkflows/></WorkflowData>";
    }

    public String toXml() {
        return xml;
    }
}
