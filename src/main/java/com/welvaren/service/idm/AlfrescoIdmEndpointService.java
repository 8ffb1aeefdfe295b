/*
 * Manages per-tenant endpoint configurations and their basic auth credentials, and sends test HTTP
 * calls through them. The create, read, update and delete methods resolve entities through
 * getEndpoint and getBasicAuth and gate them with checkCanManage, which demands a tenant id before
 * the SecurityUtils check. updateEndpoint links an endpoint to a basic auth of its own tenant.
 * checkEndpoint builds a URL from a stored endpoint plus a relative path and fills ${name}
 * placeholders in the URL and the JSON body. It then adds headers and basic auth, and returns the
 * status and body of a real HTTP call.
 */
package com.welvaren.service.idm;

import com.welvaren.domain.idm.EndpointBasicAuth;
import com.welvaren.domain.idm.EndpointConfiguration;
import com.welvaren.model.editor.EndpointCheckResultRepresentation;
import com.welvaren.model.idm.CreateEndpointBasicAuthRepresentation;
import com.welvaren.model.idm.EndpointBasicAuthRepresentation;
import com.welvaren.model.idm.EndpointConfigurationRepresentation;
import com.welvaren.repository.idm.EndpointBasicAuthRepository;
import com.welvaren.repository.idm.EndpointConfigurationRepository;
import com.welvaren.security.SecurityUtils;
import com.welvaren.service.api.EndpointService;
import com.welvaren.service.exception.BadRequestException;
import com.welvaren.service.exception.NotFoundException;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Endpoint configurations and the basic auths they are called with, per tenant. Administrators
 * manage those of the tenants they manage; the editor reads those of the current user's tenant.
 */
@Service
@Transactional
public class AlfrescoIdmEndpointService implements EndpointService {

    @Autowired
    protected EndpointConfigurationRepository endpointConfigurationRepository;

    @Autowired
    protected EndpointBasicAuthRepository endpointBasicAuthRepository;

    public EndpointBasicAuthRepresentation createBasicAuthConfiguration(CreateEndpointBasicAuthRepresentation createRepresentation) {
        // Checked before anything is built; a null tenantId is rejected with 400 by
        // checkCanManage.
        checkCanManage(createRepresentation.getTenantId());
        EndpointBasicAuth basicAuth = new EndpointBasicAuth();
        basicAuth.setTenantId(createRepresentation.getTenantId());
        updateBasicAuth(basicAuth, createRepresentation);
        return new EndpointBasicAuthRepresentation(endpointBasicAuthRepository.save(basicAuth));
    }

    public List<EndpointBasicAuthRepresentation> getAllBasicAuthConfigurations(Long tenantId) {
        checkCanManage(tenantId);
        return endpointBasicAuthRepository.findByTenantId(tenantId).stream()
                .map(EndpointBasicAuthRepresentation::new).collect(Collectors.toList());
    }

    public EndpointBasicAuthRepresentation getBasicAuthConfiguration(Long basicAuthId, Long tenantId) {
        // When tenantId is given the basic auth must belong to it, and the current user must
        // manage its tenant in every case.
        return new EndpointBasicAuthRepresentation(getBasicAuth(basicAuthId, tenantId));
    }

    public EndpointBasicAuthRepresentation updateBasicAuthConfiguration(Long basicAuthId, CreateEndpointBasicAuthRepresentation createRepresentation) {
        // A null tenant accepts a basic auth of any tenant the current user manages.
        EndpointBasicAuth basicAuth = getBasicAuth(basicAuthId, null);
        updateBasicAuth(basicAuth, createRepresentation);
        return new EndpointBasicAuthRepresentation(basicAuth);
    }

    /**
     * The endpoints that used the basic auth are called without one from then on.
     */
    public void deleteBasicAuthConfiguration(Long basicAuthId, Long tenantId) {
        EndpointBasicAuth basicAuth = getBasicAuth(basicAuthId, tenantId);
        // Endpoints of the same tenant that point to this basic auth are unlinked before the
        // delete, so none refers to the removed row.
        for (EndpointConfiguration endpoint : endpointConfigurationRepository.findByTenantId(basicAuth.getTenantId())) {
            if (basicAuth.equals(endpoint.getBasicAuth())) {
                endpoint.setBasicAuth(null);
            }
        }
        endpointBasicAuthRepository.delete(basicAuth);
    }

    public EndpointConfigurationRepresentation createEndpointConfiguration(EndpointConfigurationRepresentation representation) {
        checkCanManage(representation.getTenantId());
        EndpointConfiguration endpoint = new EndpointConfiguration();
        endpoint.setTenantId(representation.getTenantId());
        updateEndpoint(endpoint, representation);
        // true gives the administrators' representation, as in getAllEndpointConfigurations with
        // asAdministrator set.
        return new EndpointConfigurationRepresentation(endpointConfigurationRepository.save(endpoint), true);
    }

    /**
     * @param asAdministrator true for the administrators' view of the tenant given; false for the
     *        editor's view of the current user's tenant, which leaves the basic auths out
     */
    public List<EndpointConfigurationRepresentation> getAllEndpointConfigurations(Long tenantId, boolean asAdministrator) {
        return endpointConfigurationRepository.findByTenantId(getVisibleTenantId(tenantId, asAdministrator)).stream()
                .map(endpoint -> new EndpointConfigurationRepresentation(endpoint, asAdministrator)).collect(Collectors.toList());
    }

    public EndpointConfigurationRepresentation getEndpointConfiguration(Long endpointConfigurationId, Long tenantId, boolean asAdministrator) {
        EndpointConfiguration endpoint = getEndpoint(endpointConfigurationId);
        // An endpoint of a tenant other than the visible one is reported the same way as a missing
        // id.
        if (!endpoint.getTenantId().equals(getVisibleTenantId(tenantId, asAdministrator))) {
            throw new NotFoundException("No endpoint found with id " + endpointConfigurationId);
        }
        return new EndpointConfigurationRepresentation(endpoint, asAdministrator);
    }

    public EndpointConfigurationRepresentation updateEndpointConfiguration(Long endpointConfigurationId, EndpointConfigurationRepresentation representation) {
        EndpointConfiguration endpoint = getEndpoint(endpointConfigurationId);
        // The tenant stored on the endpoint decides the manage check. updateEndpoint never changes
        // the tenant, so a tenantId in the request is ignored.
        checkCanManage(endpoint.getTenantId());
        updateEndpoint(endpoint, representation);
        return new EndpointConfigurationRepresentation(endpoint, true);
    }

    public void deleteEndpointConfiguration(Long endpointConfigurationId, Long tenantId) {
        EndpointConfiguration endpoint = getEndpoint(endpointConfigurationId);
        // The caller must manage the tenant named, and the endpoint must belong to it; otherwise
        // it is reported as not found.
        checkCanManage(tenantId);
        if (!endpoint.getTenantId().equals(tenantId)) {
            throw new NotFoundException("No endpoint found with id " + endpointConfigurationId);
        }
        endpointConfigurationRepository.delete(endpoint);
    }

    @Override
    @Transactional(readOnly = true)
    public EndpointCheckResultRepresentation checkEndpoint(String httpMethod, Long endpointConfigurationId, String restUrl,
            Map<String, String> urlValues, Map<String, String> requestValues, String jsonTemplate, Map<String, String> requestHeaderValues) {
        EndpointConfiguration endpoint = null;
        // A null restUrl becomes empty. Without an endpoint id it has to be an absolute URL for
        // the request to be built.
        String url = StringUtils.defaultString(restUrl);
        if (endpointConfigurationId != null) {
            endpoint = getEndpoint(endpointConfigurationId);
            // Only endpoints of the current user's tenant can be tested here, with no manage
            // check.
            if (!endpoint.getTenantId().equals(SecurityUtils.getCurrentUserObject().getTenantId())) {
                throw new NotFoundException("No endpoint found with id " + endpointConfigurationId);
            }
            url = getUrl(endpoint, url);
        }
        // URL values are form-encoded in UTF-8, so a space becomes +. Body values are inserted
        // unchanged, so the values must keep the template valid JSON.
        url = fillPlaceholders(url, urlValues, value -> URLEncoder.encode(value, StandardCharsets.UTF_8));
        String body = jsonTemplate != null ? fillPlaceholders(jsonTemplate, requestValues, UnaryOperator.identity()) : null;

        try {
            // URI.create and method throw IllegalArgumentException on a malformed URL or method
            // name, which the catch below turns into a 400.
            HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url)).method(httpMethod.toUpperCase(),
                    body != null ? HttpRequest.BodyPublishers.ofString(body) : HttpRequest.BodyPublishers.noBody());
            if (body != null) {
                // Set before the caller's headers, which header() adds to rather than replaces.
                request.header("Content-Type", "application/json");
            }
            if (requestHeaderValues != null) {
                requestHeaderValues.forEach(request::header);
            }
            if (endpoint != null && endpoint.getBasicAuth() != null) {
                // HTTP Basic credentials: username and password joined by a colon, encoded in
                // UTF-8, then Base64.
                String credentials = endpoint.getBasicAuth().getUsername() + ":" + endpoint.getBasicAuth().getPassword();
                request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
            }
            // A new client is created per call. The body is read fully as a string, and any status
            // code is returned rather than thrown.
            HttpResponse<String> response = HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
            return new EndpointCheckResultRepresentation(response.statusCode(), response.body());
        } catch (IOException | IllegalArgumentException e) {
            // Network failures and malformed URIs both become a 400 that carries the URL and the
            // cause's message.
            throw new BadRequestException("Could not call " + url + ": " + e.getMessage());
        } catch (InterruptedException e) {
            // Restores the interrupt flag before reporting, so code further up the stack still
            // sees the interruption.
            Thread.currentThread().interrupt();
            throw new BadRequestException("The call to " + url + " was interrupted");
        }
    }

    /**
     * Replaces each ${name} by its value.
     */
    /** The URL of the path below the endpoint. */
    public String getUrl(EndpointConfiguration endpoint, String path) {
        return endpoint.getProtocol() + "://" + endpoint.getHost() + (StringUtils.isNotEmpty(endpoint.getPort()) ? ":" + endpoint.getPort() : "") + "/"
                + Stream.of(endpoint.getPath(), path).map(part -> StringUtils.strip(part, "/")).filter(StringUtils::isNotEmpty).collect(Collectors.joining("/"));
    }

    /**
     * Literal replace of each ${key} by its encoded value, with null values as empty. Placeholders
     * without an entry stay as they are, and a null map leaves the text unchanged.
     */
    protected String fillPlaceholders(String text, Map<String, String> values, UnaryOperator<String> encoding) {
        if (values != null) {
            for (Map.Entry<String, String> value : values.entrySet()) {
                text = text.replace("${" + value.getKey() + "}", encoding.apply(StringUtils.defaultString(value.getValue())));
            }
        }
        return text;
    }

    protected void updateBasicAuth(EndpointBasicAuth basicAuth, CreateEndpointBasicAuthRepresentation representation) {
        basicAuth.setName(representation.getName());
        basicAuth.setUsername(representation.getUsername());
        // As with data sources, a null password keeps the stored one.
        if (representation.getPassword() != null) {
            basicAuth.setPassword(representation.getPassword());
        }
    }

    protected void updateEndpoint(EndpointConfiguration endpoint, EndpointConfigurationRepresentation representation) {
        endpoint.setName(representation.getName());
        endpoint.setProtocol(representation.getProtocol());
        endpoint.setHost(representation.getHost());
        endpoint.setPort(representation.getPort());
        endpoint.setPath(representation.getPath());
        // A null basicAuthId unlinks the endpoint; otherwise the basic auth must belong to the
        // endpoint's tenant. On create this depends on setTenantId having run first.
        endpoint.setBasicAuth(representation.getBasicAuthId() != null ? getBasicAuth(representation.getBasicAuthId(), endpoint.getTenantId()) : null);
    }

    /**
     * @param tenantId the tenant it must belong to, or null for any that the current user manages
     */
    protected EndpointBasicAuth getBasicAuth(Long basicAuthId, Long tenantId) {
        EndpointBasicAuth basicAuth = endpointBasicAuthRepository.findById(basicAuthId).orElse(null);
        // A basic auth of the wrong tenant is reported the same way as a missing id.
        if (basicAuth == null || (tenantId != null && !tenantId.equals(basicAuth.getTenantId()))) {
            throw new NotFoundException("No basic auth found with id " + basicAuthId);
        }
        checkCanManage(basicAuth.getTenantId());
        return basicAuth;
    }

    protected EndpointConfiguration getEndpoint(Long endpointConfigurationId) {
        return endpointConfigurationRepository.findById(endpointConfigurationId)
                .orElseThrow(() -> new NotFoundException("No endpoint found with id " + endpointConfigurationId));
    }

    protected Long getVisibleTenantId(Long tenantId, boolean asAdministrator) {
        // The editor view ignores tenantId and uses the caller's own tenant without a manage
        // check.
        if (!asAdministrator) {
            return SecurityUtils.getCurrentUserObject().getTenantId();
        }
        checkCanManage(tenantId);
        return tenantId;
    }

    /**
     * @throws BadRequestException when no tenant is given
     */
    protected void checkCanManage(Long tenantId) {
        if (tenantId == null) {
            throw new BadRequestException("A tenantId is required");
        }
        SecurityUtils.checkCurrentUserCanManageTenant(tenantId);
    }
}
