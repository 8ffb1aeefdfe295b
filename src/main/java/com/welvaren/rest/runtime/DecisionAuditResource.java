/*
 * Returns the audit trail for one decision audit id through GET
 * /rest/decisions/audits/{decisionAuditId}. DecisionAuditService does the lookup, and its
 * representation is serialized as the response.
 */
package com.welvaren.rest.runtime;

import com.welvaren.model.runtime.DecisionAuditRepresentation;
import com.welvaren.service.runtime.DecisionAuditService;
import com.codahale.metrics.annotation.Timed;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * REST Resource for getting a decision audit trail.
 */
@RestController
public class DecisionAuditResource {

  @Autowired
  protected DecisionAuditService decisionAuditService;

  /**
   * No produces type is declared, so Spring's content negotiation picks the response format.
   */
  @RequestMapping(value = "/rest/decisions/audits/{decisionAuditId}", method = RequestMethod.GET)
  @Timed
  public DecisionAuditRepresentation getAuditTrail(@PathVariable("decisionAuditId") Long decisionAuditId) {
    return decisionAuditService.getDecisionAuditTrail(decisionAuditId);
  }
}
