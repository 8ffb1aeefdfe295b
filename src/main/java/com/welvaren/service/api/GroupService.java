package com.welvaren.service.api;

import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.idm.LightGroupRepresentation;
import com.welvaren.model.idm.LightUserRepresentation;

/**
 * Looks up the functional groups that work is assigned to, and their members.
 */
public interface GroupService {

    /**
     * The filter, external ids, group id and tenant narrow which functional groups are listed.
     */
    ResultListDataRepresentation<LightGroupRepresentation> getFunctionalGroups(String filter, String externalId,
            String externalIdCaseInsensitive, Long groupId, Long tenantId);

    ResultListDataRepresentation<LightUserRepresentation> getUsersForFunctionalGroup(Long groupId);
}
