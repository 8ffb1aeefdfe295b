/*
 * Loads content-repository endpoints by id and builds the service id under which users' accounts
 * for an endpoint are kept.
 */
package com.welvaren.service.api;

import com.welvaren.domain.integration.AlfrescoEndpoint;
import com.welvaren.repository.integration.AlfrescoEndpointRepository;
import com.welvaren.service.exception.NotFoundException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Finds the content repositories, and names the service that their accounts are stored under.
 */
@Service
public class AlfrescoEndpointService {

    @Autowired
    protected AlfrescoEndpointRepository alfrescoEndpointRepository;

    public AlfrescoEndpoint getById(Long id) {
        // A missing id fails with NotFoundException rather than returning null.
        return alfrescoEndpointRepository.findById(id).orElseThrow(() -> new NotFoundException("No repository found with id " + id));
    }

    public String getServiceIdForRepository(Long id, String name) {
        // Example: id 3 and name main give alfresco-3-main.
        return "alfresco-" + id + "-" + name;
    }
}
