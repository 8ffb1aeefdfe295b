/*
 * Exposes tenant administration under /rest/tenants: listing, creation, update, lookup and
 * deletion, plus logo download and upload and the tenant's event list. Handlers delegate to the
 * injected tenants service. The only local logic is in the text variant of logo upload. It
 * serializes the service's upload result with the injected Jackson ObjectMapper and turns a
 * serialization failure into an InternalServerErrorException. Create and update share the
 * CreateTenantRepresentation body, but create returns the light representation and update returns
 * the full one.
 */
package com.welvaren.rest.idm;

import com.welvaren.domain.idm.TenantEvent;
import com.welvaren.model.common.ImageUploadRepresentation;
import com.welvaren.model.idm.CreateTenantRepresentation;
import com.welvaren.model.idm.LightTenantRepresentation;
import com.welvaren.model.idm.TenantRepresentation;
import com.welvaren.service.exception.InternalServerErrorException;
import com.welvaren.service.idm.AlfrescoIdmTenantsService;
import com.codahale.metrics.annotation.Timed;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping(value = "/rest/tenants")
public class IdmTenantsResource {

    private static final Logger logger = LoggerFactory.getLogger(IdmTenantsResource.class);
    
    /**
     * Used only by the text logo upload, to render its result as a JSON string.
     */
    @Autowired
    protected ObjectMapper objectMapper;

    @Autowired
    protected AlfrescoIdmTenantsService tenantService;

    @Timed
    @RequestMapping(method = RequestMethod.GET)
    public List<LightTenantRepresentation> getTenants() {

        return tenantService.getTenants();
    }

    @Timed
    @RequestMapping(method = RequestMethod.POST)
    public LightTenantRepresentation createTenant(@RequestBody CreateTenantRepresentation createTenantRepresentation) {

        return tenantService.createTenant(createTenantRepresentation);
    }

    @Timed
    @RequestMapping(value="/{tenantId}", method = RequestMethod.PUT)
    public TenantRepresentation update(@PathVariable Long tenantId, @RequestBody CreateTenantRepresentation createTenantRepresentation) {

        // The tenant id comes from the path; the same body type used for creation carries the new
        // values.
        return tenantService.update(tenantId, createTenantRepresentation);
    }

    @Timed
    @RequestMapping(value="/{tenantId}", method = RequestMethod.GET)
    public TenantRepresentation getTenant(@PathVariable Long tenantId) {

        return tenantService.getTenant(tenantId);
    }

    @Timed
    @ResponseStatus(value= HttpStatus.OK)
    @RequestMapping(value = "/{tenantId}", method = RequestMethod.DELETE)
    public void deleteTenant(@PathVariable Long tenantId) {

        tenantService.deleteTenant(tenantId);
    }

    @Timed
    @ResponseStatus(value= HttpStatus.OK)
    @RequestMapping(value = "/{tenantId}/logo", method = RequestMethod.GET, produces = "application/json")
    public void getTenantLogo(@PathVariable Long tenantId, HttpServletResponse response) {
        // The service receives the servlet response and writes the logo into it; the handler
        // itself returns nothing.
        tenantService.getTenantLogo(tenantId, response);
    }

    @Timed
    @RequestMapping(value = "/{tenantId}/logo", method = RequestMethod.POST, produces = "application/json")
    public ImageUploadRepresentation uploadTenantLogo(@PathVariable Long tenantId, @RequestParam("file") MultipartFile file) {
        // The multipart part must be named "file"; a request without it fails in Spring before the
        // service is reached.
        return tenantService.uploadTenantLogo(tenantId, file);
    }

    /**
     * Logo upload that returns the upload result serialized as raw JSON text
     */
    @Timed
    @RequestMapping(value = "/{tenantId}/logo/text", method = RequestMethod.POST)
    public String uploadTenantLogoText(@PathVariable Long tenantId, @RequestParam("file") MultipartFile file) {
        // The upload runs before serialization, so if serialization fails below, whatever the
        // service did here is not undone by this method.
        ImageUploadRepresentation imageUploadRepresentation = tenantService.uploadTenantLogo(tenantId,file);
        try {
            // Returning a String makes Spring write this JSON text as the body, whereas the
            // sibling endpoint returns the object for Spring to convert.
            return objectMapper.writeValueAsString(imageUploadRepresentation);
        } catch (Exception e) {
            logger.error("Error while processing Image upload representation json", e);        
            // The underlying exception goes only to the log; the client receives this fixed
            // message.
            throw new InternalServerErrorException("Image upload for tenant could not be saved");
        }
    }

    @Timed
    @RequestMapping(value = "/{tenantId}/events", method = RequestMethod.GET, produces = "application/json")
    public List<TenantEvent> getTenantEvents(@PathVariable Long tenantId) {
        // Returns TenantEvent domain objects directly, not a representation type, so their fields
        // are serialized as they stand.
        return tenantService.getTenantEvents(tenantId);
        
    }
}
