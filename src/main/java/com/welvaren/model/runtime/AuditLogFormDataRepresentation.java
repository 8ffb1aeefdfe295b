/*
 * Declares nothing of its own, so it carries exactly what AuditLogFormData has.
 */
package com.welvaren.model.runtime;

import com.welvaren.service.common.AuditLogFormData;

public class AuditLogFormDataRepresentation extends AuditLogFormData {
}
