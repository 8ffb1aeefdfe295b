/*
 * Read-only access to decision audits. Each query loads every audit, keeps those whose tenant the
 * current user may see, and sorts them oldest first. The audit trail JSON is then parsed for the
 * representation.
 */
package com.welvaren.service.runtime;

import com.welvaren.domain.runtime.DecisionAudit;
import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.runtime.DecisionAuditRepresentation;
import com.welvaren.repository.runtime.DecisionAuditRepository;
import com.welvaren.security.SecurityUtils;
import com.welvaren.service.editor.AlfrescoModelService;
import com.welvaren.service.exception.NotFoundException;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The audits of the decision tables that processes of the current user's tenant ran.
 */
@Service
@Transactional(readOnly = true)
public class DecisionAuditService {

    @Autowired
    protected DecisionAuditRepository decisionAuditRepository;

    @Autowired
    protected AlfrescoModelService modelService;

    public DecisionAuditRepresentation getDecisionAuditTrail(Long auditTrailId) {
        // An audit that belongs to a tenant the user cannot see is reported as not found, the same
        // as a missing id.
        return getDecisionAudits().stream().filter(audit -> audit.getId().equals(auditTrailId)).findFirst().map(this::toRepresentation)
                .orElseThrow(() -> new NotFoundException("No decision audit found with id " + auditTrailId));
    }

    public ResultListDataRepresentation<DecisionAuditRepresentation> getDecisionAuditTrails(String decisionKey, Long dmnDeploymentId) {
        // Both decisionKey and dmnDeploymentId must be non-null, because equals is called on them.
        return new ResultListDataRepresentation<>(getDecisionAudits().stream()
                .filter(audit -> decisionKey.equals(audit.getDecisionKey()) && dmnDeploymentId.equals(audit.getDmnDeploymentId()))
                .map(this::toRepresentation).collect(Collectors.toList()));
    }

    /**
     * The audits of a process instance, oldest first.
     */
    public List<DecisionAuditRepresentation> getProcessInstanceAudits(String processInstanceId) {
        return getDecisionAudits().stream().filter(audit -> processInstanceId.equals(audit.getProcessInstanceId())).map(this::toRepresentation)
                .collect(Collectors.toList());
    }

    protected List<DecisionAudit> getDecisionAudits() {
        // This sort by creation time is what gives every caller its oldest-first order.
        return decisionAuditRepository.findAll().stream().filter(audit -> SecurityUtils.currentUserCanSeeTenant(audit.getTenantId())).sorted(Comparator.comparing(DecisionAudit::getCreated))
                .collect(Collectors.toList());
    }

    protected DecisionAuditRepresentation toRepresentation(DecisionAudit audit) {
        // The stored trail text is parsed into JSON by the model service.
        return new DecisionAuditRepresentation(audit, modelService.readJson(audit.getAuditTrailJson()));
    }
}
