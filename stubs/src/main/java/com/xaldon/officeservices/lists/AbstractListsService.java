/*
 * Stand-in for the office-protocol servlet library (see README): the Lists SOAP service: lists,
 * their views, items and content types, item updates, and the checkout and check-in of documents.
 */
package com.xaldon.officeservices.lists;

import com.xaldon.officeservices.SoapServlet;
import com.xaldon.officeservices.UserData;
import com.xaldon.officeservices.exceptions.AuthenticationRequiredException;
import com.xaldon.officeservices.protocol.SimpleSoapParser;
import com.xaldon.officeservices.protocol.SoapParameter;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public abstract class AbstractListsService extends SoapServlet {

    private static final long serialVersionUID = 1L;

    protected abstract boolean checkoutFile(UserData userData, String documentName, boolean checkoutToLocal, String lastModified)
            throws AuthenticationRequiredException;

    protected abstract boolean checkinFile(UserData userData, String documentName, String comment, CheckinType checkinType)
            throws AuthenticationRequiredException;

    protected abstract boolean undoCheckOut(UserData userData, String documentName) throws AuthenticationRequiredException;

    protected abstract ListsGetListList getList(UserData userData, String listName, HttpServletRequest request);

    protected abstract ListsGetListAndViewView getView(UserData userData, String listName, String viewName, HttpServletRequest request)
            throws AuthenticationRequiredException;

    public abstract List<?> getListCollection(SimpleSoapParser parser);

    protected abstract ListChanges getListItemChanges(UserData userData, String listName, String since, HttpServletRequest request)
            throws AuthenticationRequiredException;

    protected abstract ListChanges getListItems(UserData userData, String listName, SoapParameter query, SoapParameter queryOptions,
            SoapParameter viewFields, HttpServletRequest request) throws AuthenticationRequiredException;

    protected abstract ListChanges getListChangesSinceToken(UserData userData, String listName, SoapParameter viewFields, String rowLimit,
            SoapParameter queryOptions, String changeToken, SoapParameter contains, HttpServletRequest request) throws AuthenticationRequiredException;

    protected abstract ListsGetListContentTypeContentType getListContentType(UserData userData, String listName, String contentTypeId,
            HttpServletRequest request) throws AuthenticationRequiredException;

    protected abstract ListsGetListContentTypesContentType[] getListContentTypes(UserData userData, String listName, String contentTypeId,
            HttpServletRequest request) throws AuthenticationRequiredException;

    protected abstract UpdateListItemsResults updateListItems(UserData userData, String listName, ListUpdatesBatch batch, HttpServletRequest request)
            throws AuthenticationRequiredException;

    @Override
    protected String answer(String operation, SimpleSoapParser parser, UserData userData, HttpServletRequest request) throws AuthenticationRequiredException {
        String listName = parser.getParameterValue("listName");
        String document = getDocumentPath(parser.getParameterValue("pageUrl"), request);
        String noList = "There is no list " + listName;
        StringBuilder list = new StringBuilder();
        switch (operation) {
        case "GetList":
            return result(operation, required(getList(userData, listName, request), noList).toXml());
        case "GetListAndView":
            list.append(required(getList(userData, listName, request), noList).toXml());
            boolean view = getView(userData, listName, parser.getParameterValue("viewName"), request) != null;
            return result(operation, "<ListAndView>" + list + (view ? "<View/>" : "") + "</ListAndView>");
        case "GetListCollection":
            getListCollection(parser).forEach(description -> list.append("<List/>"));
            return result(operation, "<Lists>" + list + "</Lists>");
        case "GetListItems":
            return result(operation, required(getListItems(userData, listName, parser.getParameter("query"), parser.getParameter("queryOptions"),
                    parser.getParameter("viewFields"), request), "No item of the list " + listName + " is found").toXml());
        case "GetListItemChanges":
            return result(operation, required(getListItemChanges(userData, listName, parser.getParameterValue("since"), request), noList).toXml());
        case "GetListItemChangesSinceToken":
            return result(operation, required(getListChangesSinceToken(userData, listName, parser.getParameter("viewFields"),
                    parser.getParameterValue("rowLimit"), parser.getParameter("queryOptions"), parser.getParameterValue("changeToken"),
                    parser.getParameter("contains"), request), noList).toXml());
        case "GetListContentType":
            String contentTypeId = parser.getParameterValue("contentTypeId");
            required(getListContentType(userData, listName, contentTypeId, request), "There is no content type " + contentTypeId);
            return result(operation, "<ContentType/>");
        case "GetListContentTypes":
            for (Object contentType : required(getListContentTypes(userData, listName, parser.getParameterValue("contentTypeId"), request), noList)) {
                list.append("<ContentType/>");
            }
            return result(operation, "<ContentTypes>" + list + "</ContentTypes>");
        case "UpdateListItems":
            ListUpdatesBatch batch = new ListUpdatesBatch(required(parser.getParameter("updates"), "The request holds no updates"));
            return result(operation, required(updateListItems(userData, listName, batch, request), noList).toXml());
        case "CheckOutFile":
            return result(operation, checkoutFile(userData, document, Boolean.parseBoolean(parser.getParameterValue("checkoutToLocal")),
                    parser.getParameterValue("lastmodified")));
        case "CheckInFile":
            return result(operation, checkinFile(userData, document, parser.getParameterValue("comment"), CheckinType.of(parser.getParameterValue("CheckinType"))));
        case "UndoCheckOut":
            return result(operation, undoCheckOut(userData, document));
        default:
            return unknown(operation);
        }
    }
}
