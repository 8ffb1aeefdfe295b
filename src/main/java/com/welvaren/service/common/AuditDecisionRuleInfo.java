/*
 * Holds the title of an applied decision rule and its expressions, as AuditDecisionInfo lists
 * them.
 */
package com.welvaren.service.common;

import java.util.List;

public class AuditDecisionRuleInfo {

    protected String title;
    /**
     * Unlike the lists of AuditDecisionInfo, this one is null until set.
     */
    protected List<AuditDecisionExpressionInfo> expressions;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<AuditDecisionExpressionInfo> getExpressions() {
        return expressions;
    }

    public void setExpressions(List<AuditDecisionExpressionInfo> expressions) {
        this.expressions = expressions;
    }
}
