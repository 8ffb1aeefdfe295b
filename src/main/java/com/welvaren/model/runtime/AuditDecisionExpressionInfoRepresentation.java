/*
 * Declares nothing of its own, so it carries exactly what AuditDecisionExpressionInfo has.
 */
package com.welvaren.model.runtime;

import com.welvaren.service.common.AuditDecisionExpressionInfo;

public class AuditDecisionExpressionInfoRepresentation extends AuditDecisionExpressionInfo {
}
