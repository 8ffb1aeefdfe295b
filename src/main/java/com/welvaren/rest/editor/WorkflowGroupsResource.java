/*
 * Lists groups over REST by handing up to five optional query filters to
 * GroupService.getFunctionalGroups and returning its result unchanged.
 */
package com.welvaren.rest.editor;

import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.idm.LightGroupRepresentation;
import com.welvaren.service.api.GroupService;
import com.codahale.metrics.annotation.Timed;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class WorkflowGroupsResource {

	@Autowired
	protected GroupService groupService;

	/**
	 * Every parameter is optional and arrives as null when omitted, including the Long ids. The
	 * service takes them in a different order from the request parameters, with groupId moved
	 * after the external ids, so edits on either side must keep that order.
	 */
	@Timed
	@RequestMapping(value = "/rest/workflow-groups", method = RequestMethod.GET)
	public ResultListDataRepresentation<LightGroupRepresentation> getGroups(
			@RequestParam(required = false, value = "filter")
			String filter, 
			@RequestParam(required = false, value = "groupId") 
			Long groupId,
			@RequestParam(value = "externalId", required = false)
			String externalId,
			@RequestParam(value = "externalIdCaseInsensitive", required = false)
			String externalIdCaseInsensitive,
			@RequestParam(required = false, value = "tenantId")
			Long tenantId) {
		
		return groupService.getFunctionalGroups(filter, externalId, externalIdCaseInsensitive, groupId, tenantId);
	}
}
