/*
 * Lists the accounts owned by the current user, each turned into an account representation.
 */
package com.welvaren.service.runtime.integration;

import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.repository.idm.UserAccountRepository;
import com.welvaren.security.SecurityUtils;
import com.welvaren.service.runtime.integration.dto.AccountRepresentation;

import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The accounts that the current user holds for outside services.
 */
@Service
public class AlfrescoIntegrationAccountService {

    @Autowired
    protected UserAccountRepository userAccountRepository;

    public ResultListDataRepresentation<AccountRepresentation> getAccounts() {
        // Only accounts whose owner id is the current user's are read, so no other user's accounts
        // are listed; the result carries no total or start.
        return new ResultListDataRepresentation<>(userAccountRepository.findByOwnerId(SecurityUtils.getCurrentUserId()).stream()
                .map(AccountRepresentation::new).collect(Collectors.toList()));
    }
}
