/*
 * Describes one report generator by id, name and description. All three are set once by the
 * constructor and only read afterwards, since the class has no setters and no no-argument
 * constructor.
 */
package com.welvaren.model.reporting;

import com.welvaren.model.common.AbstractRepresentation;

/**
 * A kind of report that the program makes.
 */
public class ReportGeneratorRepresentation extends AbstractRepresentation {

    protected String id;
    protected String name;
    protected String description;

    public ReportGeneratorRepresentation(String id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
