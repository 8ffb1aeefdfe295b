/*
 * User administration under /enterprise/admin/users: search, fetch, single and bulk update, and
 * create, all delegated to one injected users service. The search handler folds the start and page
 * aliases into one page argument. Creation fills in a default status and account type before
 * delegating. Every other handler passes its inputs straight through. PUT on the collection means
 * bulk update, while PUT on /{userId} updates one user.
 */
package com.welvaren.api;

import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.idm.AbstractUserRepresentation;
import com.welvaren.model.idm.BulkUserUpdateRepresentation;
import com.welvaren.model.idm.UserRepresentation;
import com.welvaren.service.idm.AlfrescoIdmUsersService;
import com.codahale.metrics.annotation.Timed;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Tag(name = "admin-users", description = "Manage users")
@RequestMapping(value = "/enterprise/admin/users", produces = "application/json")
public class ApiIdmUsersResource {

    /**
     * Field-injected by Spring; the only collaborator.
     */
    @Autowired
    protected AlfrescoIdmUsersService usersService;

    /**
     * Perform an advanced search for users
     * Args:
     * filter - filter on the users
     * groupId - which group’s users to include in list
     * sort - sort criteria
     * size - page size
     * start - page start offset
     * page - alias for start
     * status - user status
     * accountType - user type
     * summary - true if users should have less details
     */
    @Timed
    @RequestMapping(method = RequestMethod.GET)
    @Operation(summary = "Query users")
    public ResultListDataRepresentation<AbstractUserRepresentation> getUsers(
            @RequestParam(required = false) String filter,
            @RequestParam(required = false) String status,
            @RequestParam(required = false) String accountType,
            @RequestParam(required = false) String sort,
            @RequestParam(required = false) String company,
            @RequestParam(required = false) Integer start,
            @RequestParam(required = false) Integer page,
            @RequestParam(required = false) Integer size,
            @RequestParam(required = false) Long groupId,
            @RequestParam(required = false) Long tenantId,
            @RequestParam(required = false) boolean summary) {
        // Alias for "page"
        if (start != null) {
            // start wins when both aliases are sent, so start=2&page=5 passes 2. The sixth service
            // argument is a literal null and is not fed from any request parameter.
            return usersService.getUsers(filter, status, accountType, sort, company, null, start, size, groupId, tenantId, summary);
        } else {
            // Reached only when start is absent, so page is forwarded even if it is null too;
            // summary is false when omitted.
            return usersService.getUsers(filter, status, accountType, sort, company, null, page, size, groupId, tenantId, summary);
        }
    }

    /**
     * Get a specific user.
     * GET enterprise/admin/users/{userId}
     */
    @Timed
    @RequestMapping(value = "/{userId}", method = RequestMethod.GET)
    @Operation(summary = "Get a user")
    public AbstractUserRepresentation getUser(@PathVariable Long userId, @RequestParam(required = false) boolean summary) {
        // summary binds to false when absent, so GET /7 calls getUser(7, false).
        return usersService.getUser(userId, summary);
    }

    /**
     * Update basic information for a specific user.
     * PUT enterprise/admin/users/{userId}
     */
    @Timed
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/{userId}", method = RequestMethod.PUT, consumes = "application/json")
    @Operation(summary = "Update a user")
    public void updateUserDetails(@PathVariable Long userId, @RequestBody UserRepresentation userRepresentation) {
        // The path id and the JSON body go to the service as separate arguments; no body is
        // returned.
        usersService.updateUserDetails(userId, userRepresentation);
    }

    /**
     * Bulk update user details for a list of users
     * PUT enterprise/admin/users
     */
    @Timed
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(method = RequestMethod.PUT, consumes = "application/json")
    @Operation(summary = "Bulk update a list of users")
    public void bulkUpdateUsers(@RequestBody BulkUserUpdateRepresentation update) {
        // The whole bulk update travels in one body and is handed over in one call, with no
        // per-user loop here.
        usersService.bulkUpdateUsers(update);
    }

    /**
     * Create a new user.
     * POST enterprise/admin/users
     */
    @Timed
    @RequestMapping(method = RequestMethod.POST, consumes = "application/json")
    @Operation(summary = "Create a user")
    public UserRepresentation createNewUser(@RequestBody UserRepresentation userRepresentation) {
        // isEmpty treats null and the empty string alike, so both get the default; a string
        // holding a single space is not empty and is kept.
        if (StringUtils.isEmpty(userRepresentation.getStatus())) {
            userRepresentation.setStatus("active");
        }
        // Same defaulting for type: a body without a type is created as ENTERPRISE, while any
        // value the client sends is kept as is.
        if (StringUtils.isEmpty(userRepresentation.getType())) {
            userRepresentation.setType("ENTERPRISE");
        }
        // The defaults are written into the request object itself before it is passed on, so the
        // service sees them as if the client had sent them.
        return usersService.createNewUser(userRepresentation);
    }
}
