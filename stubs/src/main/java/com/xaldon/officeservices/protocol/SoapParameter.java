/*
 * Stand-in for the office-protocol servlet library (see README): an element of a SOAP request;
 * its attributes and child elements are its sub-parameters.
 */
package com.xaldon.officeservices.protocol;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class SoapParameter {

    private final Node node;

    public SoapParameter(Node node) {
        this.node = node;
    }

    public String getName() {
        return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
    }

    public String getValue() {
        return node.getTextContent();
    }

    public List<SoapParameter> getSubParameters() {
        List<SoapParameter> parameters = new ArrayList<>();
        NamedNodeMap attributes = node.getAttributes();
        for (int i = 0; attributes != null && i < attributes.getLength(); i++) {
            if (!"xmlns".equals(attributes.item(i).getPrefix()) && !"xmlns".equals(attributes.item(i).getNodeName())) {
                parameters.add(new SoapParameter(attributes.item(i)));
            }
        }
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                parameters.add(new SoapParameter(child));
            }
        }
        return parameters;
    }

    /** The first sub-parameter of the name, in any case, or null. */
    public SoapParameter getFirstSubParameterByName(String name) {
        return getSubParameters().stream().filter(parameter -> parameter.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }
}
