/*
 * Manages key-value config properties per tenant. Each operation first establishes that the
 * current user may manage the tenant. It does this either by resolving the tenant id through
 * getManageableTenantId, or by loading the property and checking its tenant in
 * getManageableProperty. It then reads or changes properties through the repository, and
 * createConfigProperty keeps each key unique within a tenant.
 */
package com.welvaren.service.idm;

import com.welvaren.domain.idm.TenantConfigProperty;
import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.idm.TenantConfigPropertyRepresentation;
import com.welvaren.repository.idm.TenantConfigPropertyRepository;
import com.welvaren.security.SecurityUtils;
import com.welvaren.service.exception.BadRequestException;
import com.welvaren.service.exception.ConflictingRequestException;
import com.welvaren.service.exception.NotFoundException;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Administration of the config properties of the tenants the current user manages.
 */
@Service
@Transactional
public class AlfrescoIdmTenantConfigService {

    @Autowired
    protected TenantConfigPropertyRepository tenantConfigPropertyRepository;

    /**
     * The properties of a tenant (by default the current user's), or only the one with the key.
     */
    public ResultListDataRepresentation<TenantConfigPropertyRepresentation> getConfigProperties(Long tenantId, String propertyKey) {
        tenantId = SecurityUtils.getManageableTenantId(tenantId);
        // With a key, at most one property is looked up, and Stream.ofNullable turns a missing one
        // into an empty list rather than an error. Without a key, every property of the tenant is
        // returned.
        List<TenantConfigProperty> properties = propertyKey == null ? tenantConfigPropertyRepository.findByTenantId(tenantId)
                : Stream.ofNullable(tenantConfigPropertyRepository.findByTenantIdAndKey(tenantId, propertyKey)).collect(Collectors.toList());
        return new ResultListDataRepresentation<>(properties.stream()
                .map(TenantConfigPropertyRepresentation::new).collect(Collectors.toList()));
    }

    public TenantConfigPropertyRepresentation createConfigProperty(TenantConfigPropertyRepresentation createRequest) {
        // Checks run in this order: tenant permission, then a required key, then the per-tenant
        // duplicate check that raises ConflictingRequestException. The same key may exist in other
        // tenants.
        Long tenantId = SecurityUtils.getManageableTenantId(createRequest.getTenantId());
        if (StringUtils.isEmpty(createRequest.getKey())) {
            throw new BadRequestException("A property key is required");
        }
        if (tenantConfigPropertyRepository.findByTenantIdAndKey(tenantId, createRequest.getKey()) != null) {
            throw new ConflictingRequestException("The tenant has a property " + createRequest.getKey() + " already");
        }
        TenantConfigProperty property = new TenantConfigProperty();
        property.setTenantId(tenantId);
        property.setKey(createRequest.getKey());
        // The value is not validated, so a null value is stored as given.
        property.setValue(createRequest.getValue());
        return new TenantConfigPropertyRepresentation(tenantConfigPropertyRepository.save(property));
    }

    /**
     * Changes the value; the key and the tenant stay.
     */
    public TenantConfigPropertyRepresentation updateConfigProperty(Long propertyId, TenantConfigPropertyRepresentation updateRequest) {
        TenantConfigProperty property = getManageableProperty(propertyId);
        // A null value in the request is passed to setValue as it stands. No save follows; the
        // property loaded in this transaction is changed directly.
        property.setValue(updateRequest.getValue());
        return new TenantConfigPropertyRepresentation(property);
    }

    public void deleteConfigProperty(Long propertyId) {
        tenantConfigPropertyRepository.delete(getManageableProperty(propertyId));
    }

    protected TenantConfigProperty getManageableProperty(Long propertyId) {
        // The property is loaded before the check, so an unknown id gives NotFoundException to any
        // caller, and the tenant checked is the stored one, not one from the request.
        TenantConfigProperty property = tenantConfigPropertyRepository.findById(propertyId)
                .orElseThrow(() -> new NotFoundException("No tenant config property found with id " + propertyId));
        SecurityUtils.checkCurrentUserCanManageTenant(property.getTenantId());
        return property;
    }
}
