/*
 * Stand-in for the office-protocol servlet library (see README): the SiteData SOAP service's
 * GetURLSegments.
 */
package com.xaldon.officeservices;

import com.xaldon.officeservices.protocol.SimpleSoapParser;

import javax.servlet.http.HttpServletRequest;

public abstract class AbstractSiteDataService extends SoapServlet {

    private static final long serialVersionUID = 1L;

    /** Whether the URL is resolved to its web, list and item. */
    public abstract boolean getUrlSegmentsResult(String pageurl, SimpleSoapParser parser, HttpServletRequest request);

    @Override
    protected String answer(String operation, SimpleSoapParser parser, UserData userData, HttpServletRequest request) {
        return operation.equals("GetURLSegments") ? result(operation, getUrlSegmentsResult(parser.getParameterValue("strURL"), parser, request))
                : unknown(operation);
    }
}
