/*
 * One applied rule: a title and the list of expression entries recorded for it, both null until
 * their setters are called.
 */
package com.welvaren.model.runtime;

import java.util.List;

public class AuditDecisionRuleInfoRepresentation {

    protected String title;
    protected List<AuditDecisionExpressionInfoRepresentation> expressions;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<AuditDecisionExpressionInfoRepresentation> getExpressions() {
        return expressions;
    }

    public void setExpressions(List<AuditDecisionExpressionInfoRepresentation> expressions) {
        this.expressions = expressions;
    }
}
