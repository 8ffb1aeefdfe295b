/*
 * Stand-in for the office-protocol servlet library (see README): owssvr.dll's dialogs: the file
 * open and save dialogs of a folder (dialogview=FileOpen or FileSave) and the properties dialog of
 * a document (DocProperties), at the location that the request names.
 */
package com.xaldon.officeservices;

import com.xaldon.officeservices.exceptions.AuthenticationRequiredException;

import java.io.IOException;
import java.util.Objects;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AbstractBrowsingService extends OfficeServlet {

    private static final long serialVersionUID = 1L;

    public abstract void doFileDialog(UserData userData, boolean saveAs, String folder, HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException, AuthenticationRequiredException;

    public abstract void doPropertiesDialog(UserData userData, String document, HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException, AuthenticationRequiredException;

    @Override
    protected void handle(UserData userData, HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException, AuthenticationRequiredException {
        String view = String.valueOf(request.getParameter("dialogview"));
        String location = Objects.toString(request.getParameter("location"), "");
        response.setContentType("text/html;charset=utf-8");
        if (view.equalsIgnoreCase("FileOpen") || view.equalsIgnoreCase("FileSave")) {
            doFileDialog(userData, view.equalsIgnoreCase("FileSave"), location, request, response);
        } else if (view.equalsIgnoreCase("DocProperties")) {
            doPropertiesDialog(userData, location, request, response);
        } else {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, "No dialog " + view);
        }
    }
}
