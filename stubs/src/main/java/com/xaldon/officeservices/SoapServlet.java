/*
 * Stand-in for the office-protocol servlet library (see README): a SOAP service. It reads the
 * operation of the request and answers the result that the subclass builds for it, or a SOAP fault
 * that tells why there is none.
 */
package com.xaldon.officeservices;

import com.xaldon.officeservices.exceptions.AuthenticationRequiredException;
import com.xaldon.officeservices.protocol.HtmlEncoder;
import com.xaldon.officeservices.protocol.SimpleSoapParser;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class SoapServlet extends OfficeServlet {

    private static final long serialVersionUID = 1L;

    /**
     * The content of the operation's response element.
     *
     * @throws IllegalArgumentException when the operation has no answer; its message becomes the fault
     */
    protected abstract String answer(String operation, SimpleSoapParser parser, UserData userData, HttpServletRequest request)
            throws AuthenticationRequiredException;

    @Override
    protected void handle(UserData userData, HttpServletRequest request, HttpServletResponse response) throws IOException, AuthenticationRequiredException {
        String body;
        try {
            SimpleSoapParser parser = new SimpleSoapParser(request.getInputStream());
            String operation = parser.getMethodName();
            body = "<" + operation + "Response xmlns=\"http://schemas.microsoft.com/sharepoint/soap/\">" + answer(operation, parser, userData, request)
                    + "</" + operation + "Response>";
        } catch (RuntimeException e) {
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            body = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + HtmlEncoder.encode(e.getMessage()) + "</faultstring></soap:Fault>";
        }
        response.setContentType("text/xml;charset=utf-8");
        response.getWriter().write("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>");
    }

    /** Throws a fault for an operation that the service does not offer. */
    protected static String unknown(String operation) {
        throw new IllegalArgumentException("The service offers no operation " + operation);
    }

    /** The result element of the operation around the content. */
    protected static String result(String operation, Object content) {
        return "<" + operation + "Result>" + content + "</" + operation + "Result>";
    }

    /** Throws a fault with the message when the value is null; else hands the value back. */
    protected static <T> T required(T value, String message) {
        if (value == null || Boolean.FALSE.equals(value)) {
            throw new IllegalArgumentException(message);
        }
        return value;
    }
}
