/*
 * Keeps tenants and their audit trail. Listing, creating and deleting need CAPABILITY_TENANT_MGMT
 * through checkCurrentUserIsTenantManager. Reading, updating, logo upload and events go through
 * getManageableTenant, which runs the tenant-management check and then the lookup. Creating,
 * updating and logo upload each call recordEvent after the tenant is changed. That saves an event
 * with the tenant id, a type, the current user's id and a detail string.
 */
package com.welvaren.service.idm;

import com.welvaren.domain.idm.Tenant;
import com.welvaren.domain.idm.TenantEvent;
import com.welvaren.model.common.ImageUploadRepresentation;
import com.welvaren.model.idm.CreateTenantRepresentation;
import com.welvaren.model.idm.LightTenantRepresentation;
import com.welvaren.model.idm.TenantRepresentation;
import com.welvaren.repository.idm.GroupRepository;
import com.welvaren.repository.idm.TenantConfigPropertyRepository;
import com.welvaren.repository.idm.TenantEventRepository;
import com.welvaren.repository.idm.TenantRepository;
import com.welvaren.repository.idm.UserRepository;
import com.welvaren.security.SecurityUtils;
import com.welvaren.service.exception.BadRequestException;
import com.welvaren.service.exception.ConflictingRequestException;
import com.welvaren.service.exception.NotFoundException;
import com.welvaren.service.exception.NotPermittedException;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

/**
 * Tenants: tenant-mgmt lists, creates and deletes them; a tenant's administrators read and change
 * it. Every change is recorded as a tenant event.
 */
@Service
@Transactional
public class AlfrescoIdmTenantsService {

    @Autowired
    protected TenantRepository tenantRepository;

    @Autowired
    protected TenantEventRepository tenantEventRepository;

    @Autowired
    protected UserRepository userRepository;

    @Autowired
    protected GroupRepository groupRepository;

    @Autowired
    protected TenantConfigPropertyRepository tenantConfigPropertyRepository;

    @Autowired
    protected PictureService pictureService;

    public List<LightTenantRepresentation> getTenants() {
        checkCurrentUserIsTenantManager();
        // Returns every tenant unfiltered.
        return tenantRepository.findAll().stream().map(LightTenantRepresentation::new).collect(Collectors.toList());
    }

    public LightTenantRepresentation createTenant(CreateTenantRepresentation createTenantRepresentation) {
        checkCurrentUserIsTenantManager();
        if (StringUtils.isEmpty(createTenantRepresentation.getName())) {
            throw new BadRequestException("A tenant name is required");
        }
        Tenant tenant = new Tenant();
        tenant.setName(createTenantRepresentation.getName());
        // Only an explicit false makes the tenant inactive; null or true both give an active
        // tenant.
        tenant.setActive(!Boolean.FALSE.equals(createTenantRepresentation.getActive()));
        tenant.setCreated(new Date());
        // Saved before recordEvent, which reads tenant.getId() for the event.
        tenantRepository.save(tenant);
        recordEvent(tenant, "TENANT_CREATED", tenant.getName());
        return new LightTenantRepresentation(tenant);
    }

    public TenantRepresentation update(Long tenantId, CreateTenantRepresentation createTenantRepresentation) {
        Tenant tenant = getManageableTenant(tenantId);
        // An empty name and a null active flag keep the stored values, but the update time and a
        // TENANT_UPDATED event are written even when nothing changed.
        if (StringUtils.isNotEmpty(createTenantRepresentation.getName())) {
            tenant.setName(createTenantRepresentation.getName());
        }
        if (createTenantRepresentation.getActive() != null) {
            tenant.setActive(createTenantRepresentation.getActive());
        }
        tenant.setLastUpdate(new Date());
        recordEvent(tenant, "TENANT_UPDATED", tenant.getName());
        return new TenantRepresentation(tenant);
    }

    public TenantRepresentation getTenant(Long tenantId) {
        return new TenantRepresentation(getManageableTenant(tenantId));
    }

    /**
     * Deletes an empty tenant with its groups, settings and events.
     */
    public void deleteTenant(Long tenantId) {
        checkCurrentUserIsTenantManager();
        // Requires tenant-mgmt rather than the per-tenant check; an unknown id raises
        // NotFoundException before the users are counted.
        Tenant tenant = getTenantById(tenantId);
        // Any remaining user blocks the delete with ConflictingRequestException before anything is
        // removed.
        if (userRepository.countByTenantId(tenantId) > 0) {
            throw new ConflictingRequestException("The tenant still has users");
        }
        // Dependents go first and the tenant last. Groups are loaded and deleted as entities;
        // config properties and events are deleted by tenant id.
        groupRepository.deleteAll(groupRepository.findByTenantId(tenantId));
        tenantConfigPropertyRepository.deleteByTenantId(tenantId);
        tenantEventRepository.deleteByTenantId(tenantId);
        tenantRepository.delete(tenant);
    }

    /**
     * Every user of the tenant sees its logo.
     */
    public void getTenantLogo(Long tenantId, HttpServletResponse response) {
        // A user of that tenant passes without the management check; the tenant lookup runs only
        // after the check.
        if (!Objects.equals(tenantId, SecurityUtils.getCurrentUserObject().getTenantId())) {
            SecurityUtils.checkCurrentUserCanManageTenant(tenantId);
        }
        pictureService.writePicture(getTenantById(tenantId).getLogoId(), response);
    }

    public ImageUploadRepresentation uploadTenantLogo(Long tenantId, MultipartFile file) {
        Tenant tenant = getManageableTenant(tenantId);
        // The logo is saved before the tenant points at it, and the event detail is the uploaded
        // logo's name.
        ImageUploadRepresentation logo = pictureService.savePicture(file);
        tenant.setLogoId(logo.getId());
        tenant.setLastUpdate(new Date());
        recordEvent(tenant, "TENANT_LOGO_UPDATED", logo.getName());
        return logo;
    }

    public List<TenantEvent> getTenantEvents(Long tenantId) {
        // Used for the permission check and for NotFoundException on an unknown tenant; the events
        // come newest first.
        getManageableTenant(tenantId);
        return tenantEventRepository.findByTenantIdOrderByEventTimeDesc(tenantId);
    }

    protected void recordEvent(Tenant tenant, String type, String extraInfo) {
        // The acting user recorded is the current user at the time of the call.
        tenantEventRepository.save(new TenantEvent(tenant.getId(), type, SecurityUtils.getCurrentUserId(), extraInfo));
    }

    protected Tenant getManageableTenant(Long tenantId) {
        // The check runs before the lookup, so the management check is applied to the requested id
        // before its existence is revealed.
        SecurityUtils.checkCurrentUserCanManageTenant(tenantId);
        return getTenantById(tenantId);
    }

    protected Tenant getTenantById(Long tenantId) {
        return tenantRepository.findById(tenantId).orElseThrow(() -> new NotFoundException("No tenant found with id " + tenantId));
    }

    protected void checkCurrentUserIsTenantManager() {
        if (!SecurityUtils.currentUserHasCapability(SecurityUtils.CAPABILITY_TENANT_MGMT)) {
            throw new NotPermittedException("Only a tenant manager may do this");
        }
    }
}
