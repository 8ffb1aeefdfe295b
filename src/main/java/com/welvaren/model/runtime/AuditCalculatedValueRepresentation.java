/*
 * Declares nothing of its own, so it carries exactly what AuditCalculatedValue has.
 */
package com.welvaren.model.runtime;

import com.welvaren.service.common.AuditCalculatedValue;

public class AuditCalculatedValueRepresentation extends AuditCalculatedValue {
}
