/*
 * Administers user accounts through UserRepository: listing them with filters, paging and sorting,
 * reading them, creating them and updating them one at a time or in bulk. Each read or write of a
 * single user goes through getManageableUser, which loads the user and asks SecurityUtils whether
 * the current user may manage that user's tenant before anything is returned or changed. Listing
 * builds a JPA Specification in findUsers from whichever criteria are non-null, and toResultList
 * maps the resulting page to light or full representations. The helpers updateBasicDetails and
 * setPassword enforce email uniqueness and the tenant's password rules, and a new pending user
 * gets an activation e-mail through EmailActionService. Loaded users are managed entities inside
 * the class-level transaction, so setter changes in the update methods are flushed on commit
 * without a save call.
 */
package com.welvaren.service.idm;

import com.welvaren.domain.idm.Tenant;
import com.welvaren.domain.idm.User;
import com.welvaren.domain.idm.UserEmailAction;
import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.idm.AbstractUserRepresentation;
import com.welvaren.model.idm.BulkUserUpdateRepresentation;
import com.welvaren.model.idm.LightUserRepresentation;
import com.welvaren.model.idm.UserRepresentation;
import com.welvaren.repository.idm.TenantRepository;
import com.welvaren.repository.idm.UserRepository;
import com.welvaren.security.SecurityUtils;
import com.welvaren.service.exception.BadRequestException;
import com.welvaren.service.exception.ConflictingRequestException;
import com.welvaren.service.exception.NotFoundException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.persistence.criteria.Predicate;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * User administration: tenant-mgmt manages the users of every tenant, tenant-admin those of their
 * own tenant. Also holds what the other user services share.
 */
@Service
@Transactional
public class AlfrescoIdmUsersService {

    /**
     * Page size that findUsers uses when the caller gives none.
     */
    public static final int DEFAULT_PAGE_SIZE = 25;

    /**
     * Whitelist checked by toSort: the field part of a sort string must be one of these exact
     * property names, so no other User property can be used for sorting.
     */
    protected static final Set<String> SORTABLE_FIELDS = Set.of("id", "email", "firstName", "lastName", "company", "status", "created");

    @Autowired
    protected UserRepository userRepository;

    @Autowired
    protected TenantRepository tenantRepository;

    @Autowired
    protected TenantConfigServiceImpl tenantConfigService;

    @Autowired
    protected EmailActionService emailActionService;

    @Autowired
    protected PasswordEncoder passwordEncoder;

    /**
     * @param email only the user with this email, when given
     * @param page the page number, from 0
     * @param sort a field and a direction, such as created-desc
     */
    public ResultListDataRepresentation<AbstractUserRepresentation> getUsers(String filter, String status, String accountType,
            String sort, String company, String email, Integer page, Integer size, Long groupId, Long tenantId, boolean summary) {
        // A caller with the tenant-mgmt capability who names no tenant keeps tenantId null, which
        // findUsers treats as no tenant criterion, so users of all tenants are listed; for every
        // other caller, and for any request that names a tenant, the id is resolved by
        // SecurityUtils.getManageableTenantId.
        if (tenantId != null || !SecurityUtils.currentUserHasCapability(SecurityUtils.CAPABILITY_TENANT_MGMT)) {
            tenantId = SecurityUtils.getManageableTenantId(tenantId);
        }
        // toSort runs before the query, so an unsupported sort field fails with
        // BadRequestException; page and size may be null and get their defaults in findUsers.
        Page<User> users = findUsers(filter, status, accountType, company, email, groupId, tenantId, page, size, toSort(sort));
        // With summary the light representation is used, which skips the tenant-name lookup that
        // toRepresentation does for each user.
        return toResultList(users, summary ? LightUserRepresentation::new : this::toRepresentation);
    }

    public AbstractUserRepresentation getUser(Long userId, boolean summary) {
        User user = getManageableUser(userId);
        return summary ? new LightUserRepresentation(user) : toRepresentation(user);
    }

    public void updateUserDetails(Long userId, UserRepresentation userRepresentation) {
        User user = getManageableUser(userId);
        updateBasicDetails(user, userRepresentation);
        // Status and type are overwritten only when the request carries them; null keeps the
        // stored value.
        if (userRepresentation.getStatus() != null) {
            user.setStatus(userRepresentation.getStatus());
        }
        if (userRepresentation.getType() != null) {
            user.setType(userRepresentation.getType());
        }
    }

    /**
     * Applies the same non-null changes to each listed user; an unknown id or a user the caller
     * cannot manage throws partway through, and the unchecked exception rolls back the class
     * transaction, including changes already made to earlier users.
     */
    public void bulkUpdateUsers(BulkUserUpdateRepresentation update) {
        if (update.getUsers() == null) {
            throw new BadRequestException("The users to update are required");
        }
        // The target tenant is checked once before the loop, and getManageableUser then checks
        // each user's current tenant, so moving a user needs rights over both tenants.
        if (update.getTenantId() != null) {
            SecurityUtils.checkCurrentUserCanManageTenant(update.getTenantId());
        }
        for (Long userId : update.getUsers()) {
            User user = getManageableUser(userId);
            if (update.getStatus() != null) {
                user.setStatus(update.getStatus());
            }
            if (update.getAccountType() != null) {
                user.setType(update.getAccountType());
            }
            if (update.getTenantId() != null) {
                user.setTenantId(update.getTenantId());
            }
            // setPassword reads the tenant from the user, which the lines above may just have
            // changed, so when a tenant move and a password come together, the new tenant's rules
            // apply.
            if (update.getPassword() != null) {
                setPassword(user, update.getPassword());
            }
            user.setLastUpdate(new Date());
        }
    }

    /**
     * A user created with the status pending gets an e-mail to activate their account.
     */
    public UserRepresentation createNewUser(UserRepresentation userRepresentation) {
        // The tenant is resolved before the email is validated, so a permission failure is
        // reported ahead of a missing email.
        Long tenantId = SecurityUtils.getManageableTenantId(userRepresentation.getTenantId());
        if (StringUtils.isEmpty(userRepresentation.getEmail())) {
            throw new BadRequestException("An email is required");
        }
        User user = new User();
        user.setTenantId(tenantId);
        user.setCreated(new Date());
        // On a new user the stored email is null, so the comparison in updateBasicDetails always
        // differs and any existing account with the same email, in any tenant, causes a
        // ConflictingRequestException.
        updateBasicDetails(user, userRepresentation);
        user.setExternalId(userRepresentation.getExternalId());
        // Status and type are copied even when null, unlike in updateUserDetails.
        user.setStatus(userRepresentation.getStatus());
        user.setType(userRepresentation.getType());
        // Without a password the account is saved with none set, and the tenant's password rules
        // are checked only when one is given.
        if (userRepresentation.getPassword() != null) {
            setPassword(user, userRepresentation.getPassword());
        }
        // Saved before the e-mail action is created, because the action refers to this user.
        userRepository.save(user);
        if (User.STATUS_PENDING.equals(user.getStatus())) {
            emailActionService.createAction(user, UserEmailAction.Type.ACTIVATE_ACCOUNT);
        }
        return toRepresentation(user);
    }

    /**
     * Users matching every criterion given; a null criterion matches all.
     */
    public Page<User> findUsers(String filter, String status, String type, String company, String email,
            Long groupId, Long tenantId, Integer page, Integer size, Sort sort) {
        // Adds one predicate per non-null criterion and ANDs them; when none is given, builder.and
        // over an empty array is a conjunction that matches every row.
        Specification<User> specification = (root, query, builder) -> {
            List<Predicate> predicates = new ArrayList<>();
            if (StringUtils.isNotEmpty(filter)) {
                // Case-insensitive substring match on first name, last name or email: the filter
                // "Ann" becomes the pattern %ann% and matches a last name such as Hannsen.
                String pattern = "%" + filter.toLowerCase() + "%";
                predicates.add(builder.or(builder.like(builder.lower(root.get("firstName")), pattern),
                        builder.like(builder.lower(root.get("lastName")), pattern),
                        builder.like(builder.lower(root.get("email")), pattern)));
            }
            if (StringUtils.isNotEmpty(company)) {
                predicates.add(builder.like(builder.lower(root.get("company")), "%" + company.toLowerCase() + "%"));
            }
            // Status and type use exact, case-sensitive equality, and only null is skipped, so an
            // empty string still counts as a criterion.
            if (status != null) {
                predicates.add(builder.equal(root.get("status"), status));
            }
            if (type != null) {
                predicates.add(builder.equal(root.get("type"), type));
            }
            // The email is matched exactly but ignoring case, whereas company above is a substring
            // match.
            if (email != null) {
                predicates.add(builder.equal(builder.lower(root.get("email")), email.toLowerCase()));
            }
            if (tenantId != null) {
                predicates.add(builder.equal(root.get("tenantId"), tenantId));
            }
            if (groupId != null) {
                // An inner join on the user's groups, so with a groupId only members of that group
                // are returned.
                predicates.add(builder.equal(root.join("groups").get("id"), groupId));
            }
            return builder.and(predicates.toArray(new Predicate[0]));
        };
        // A null page means page 0 and a null size means DEFAULT_PAGE_SIZE; page 2 with size 25
        // reads rows 50 to 74.
        return userRepository.findAll(specification, PageRequest.of(page != null ? page : 0,
                size != null ? size : DEFAULT_PAGE_SIZE, sort));
    }

    /**
     * Maps only the content of the current page but reports the total over all pages and the
     * offset of this page, so a client can page on; page 2 of size 25 gives start 50.
     */
    public <T> ResultListDataRepresentation<T> toResultList(Page<User> users, Function<User, T> representation) {
        ResultListDataRepresentation<T> result = new ResultListDataRepresentation<>(
                users.getContent().stream().map(representation).collect(Collectors.toList()));
        result.setTotal(users.getTotalElements());
        result.setStart((int) users.getPageable().getOffset());
        return result;
    }

    public UserRepresentation toRepresentation(User user) {
        UserRepresentation representation = new UserRepresentation(user);
        if (user.getTenantId() != null) {
            // One tenant lookup per user; a tenant id with no tenant row leaves the name null
            // instead of failing.
            representation.setTenantName(tenantRepository.findById(user.getTenantId()).map(Tenant::getName).orElse(null));
        }
        return representation;
    }

    public User getUser(Long userId) {
        // An unknown id becomes NotFoundException, so callers such as getManageableUser never see
        // null.
        return userRepository.findById(userId).orElseThrow(() -> new NotFoundException("No user found with id " + userId));
    }

    public User getManageableUser(Long userId) {
        User user = getUser(userId);
        // The check uses the tenant stored on the user and runs before any caller applies changes.
        SecurityUtils.checkCurrentUserCanManageTenant(user.getTenantId());
        return user;
    }

    /**
     * Copies the name, email and company given; the email must stay unique.
     */
    public void updateBasicDetails(User user, UserRepresentation userRepresentation) {
        // The uniqueness lookup runs only when the email changes other than in letter case; a
        // change in case alone is not stored, and the user is never matched against their own row.
        if (userRepresentation.getEmail() != null && !userRepresentation.getEmail().equalsIgnoreCase(user.getEmail())) {
            if (userRepository.findByEmailIgnoreCase(userRepresentation.getEmail()) != null) {
                throw new ConflictingRequestException("A user with email " + userRepresentation.getEmail() + " exists already");
            }
            user.setEmail(userRepresentation.getEmail());
        }
        // Null fields keep the stored value, so a partial update cannot clear a name or the
        // company.
        if (userRepresentation.getFirstName() != null) {
            user.setFirstName(userRepresentation.getFirstName());
        }
        if (userRepresentation.getLastName() != null) {
            user.setLastName(userRepresentation.getLastName());
        }
        if (userRepresentation.getCompany() != null) {
            user.setCompany(userRepresentation.getCompany());
        }
        // Stamped even when nothing changed.
        user.setLastUpdate(new Date());
    }

    /**
     * Sets the password once it meets the rules of the user's tenant.
     */
    public void setPassword(User user, String password) {
        // checkPassword throws before anything is encoded, so a rejected password leaves the
        // stored hash as it was; only the encoded form is kept on the user.
        tenantConfigService.checkPassword(user.getTenantId(), password);
        user.setPassword(passwordEncoder.encode(password));
    }

    /**
     * Parses field-direction strings: "created-desc" splits into created and desc and sorts
     * descending, while "email" or "email-asc" sort ascending, as does any second part other than
     * desc in any case; no sort at all means ascending by id.
     */
    protected Sort toSort(String sort) {
        if (StringUtils.isEmpty(sort)) {
            return Sort.by("id");
        }
        String[] fieldAndDirection = sort.split("-");
        // Field names are case-sensitive here, so "Email" is rejected.
        if (!SORTABLE_FIELDS.contains(fieldAndDirection[0])) {
            throw new BadRequestException("Users cannot be sorted by " + sort);
        }
        boolean descending = fieldAndDirection.length > 1 && fieldAndDirection[1].equalsIgnoreCase("desc");
        return Sort.by(descending ? Sort.Direction.DESC : Sort.Direction.ASC, fieldAndDirection[0]);
    }
}
