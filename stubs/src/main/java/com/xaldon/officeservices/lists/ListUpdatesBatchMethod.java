/*
 * Stand-in for the office-protocol servlet library (see README): a Method of a batch: its command
 * and its fields.
 */
package com.xaldon.officeservices.lists;

import com.xaldon.officeservices.protocol.SoapParameter;

public class ListUpdatesBatchMethod {

    private final SoapParameter method;

    public ListUpdatesBatchMethod(SoapParameter method) {
        this.method = method;
    }

    public String getId() {
        return method.getFirstSubParameterByName("ID").getValue();
    }

    public String getCmd() {
        return method.getFirstSubParameterByName("Cmd").getValue();
    }

    /** The value of the Field with the Name, or null. */
    public String getFieldValueByName(String name) {
        return method.getSubParameters().stream().filter(field -> field.getName().equals("Field") && field.getFirstSubParameterByName("Name") != null
                && name.equals(field.getFirstSubParameterByName("Name").getValue())).map(SoapParameter::getValue).findFirst().orElse(null);
    }
}
