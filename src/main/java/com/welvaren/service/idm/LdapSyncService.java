/*
 * Copies users and then groups from one LDAP directory into each tenant and writes one
 * SyncLogEntry per tenant with a text log of what happened. Both public entry points run
 * asynchronously in a transaction and call synchronize. For each tenant it connects, searches the
 * users and upserts them by email, then loads the tenant's users and rebuilds the membership of
 * each group it finds from the directory's member DNs. A differential sync adds a modifyTimestamp
 * filter based on the tenant's latest log entry, so only entries changed since then are read.
 * Membership matches on the external id that syncUser sets to each user's DN, so the user pass has
 * to come before the group pass.
 */
package com.welvaren.service.idm;

import com.welvaren.api.idm.ExternalIdmSourceSyncService;
import com.welvaren.domain.idm.Group;
import com.welvaren.domain.idm.SyncLogEntry;
import com.welvaren.domain.idm.Tenant;
import com.welvaren.domain.idm.User;
import com.welvaren.repository.idm.GroupRepository;
import com.welvaren.repository.idm.SyncLogEntryRepository;
import com.welvaren.repository.idm.TenantRepository;
import com.welvaren.repository.idm.UserRepository;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.LDAPURL;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;
import com.unboundid.util.StaticUtils;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Copies the users and groups (with their members) of the LDAP directory that the settings name
 * into tenants. Users are matched by email, groups by their DN, which becomes their external id.
 * Exists only while ldap.synchronization.enabled is true.
 */
@Service
@ConditionalOnProperty(name = "ldap.synchronization.enabled", havingValue = "true")
public class LdapSyncService implements ExternalIdmSourceSyncService {

    /**
     * Stored as the type of each SyncLogEntry to tell the two kinds of sync apart.
     */
    public static final String TYPE_FULL = "full";
    public static final String TYPE_DIFFERENTIAL = "differential";

    private static final Logger logger = LoggerFactory.getLogger(LdapSyncService.class);

    @Autowired
    protected UserRepository userRepository;

    @Autowired
    protected GroupRepository groupRepository;

    @Autowired
    protected TenantRepository tenantRepository;

    @Autowired
    protected SyncLogEntryRepository syncLogEntryRepository;

    @Value("${ldap.url}")
    protected String url;

    @Value("${ldap.bind-dn}")
    protected String bindDn;

    @Value("${ldap.bind-password}")
    protected String bindPassword;

    @Value("${ldap.users.base-dn}")
    protected String usersBaseDn;

    @Value("${ldap.users.filter}")
    protected String usersFilter;

    @Value("${ldap.users.email-attribute}")
    protected String emailAttribute;

    @Value("${ldap.users.first-name-attribute}")
    protected String firstNameAttribute;

    @Value("${ldap.users.last-name-attribute}")
    protected String lastNameAttribute;

    @Value("${ldap.groups.base-dn}")
    protected String groupsBaseDn;

    @Value("${ldap.groups.filter}")
    protected String groupsFilter;

    @Value("${ldap.groups.name-attribute}")
    protected String groupNameAttribute;

    @Value("${ldap.groups.member-attribute}")
    protected String memberAttribute;

    @Override
    @Async
    @Transactional
    public void asyncExecuteFullSynchronization(Long tenantId) {
        synchronize(tenantId, false);
    }

    @Override
    @Async
    @Transactional
    public void asyncExecuteDifferentialSynchronization(Long tenantId) {
        synchronize(tenantId, true);
    }

    protected void synchronize(Long tenantId, boolean differential) {
        // A null id means every tenant; a given id with no tenant row yields an empty list, so
        // nothing is synced and no log entry is written.
        List<Tenant> tenants = tenantId != null ? tenantRepository.findAllById(List.of(tenantId)) : tenantRepository.findAll();
        for (Tenant tenant : tenants) {
            Date start = new Date();
            StringBuilder log = new StringBuilder();
            // The latest entry of either type sets the starting point, and a failed sync also
            // saves an entry below, so that entry then counts as the latest.
            SyncLogEntry lastSync = differential ? syncLogEntryRepository.findFirstByTenantIdOrderByTimeStampDesc(tenant.getId()) : null;
            // With no earlier entry, a differential sync reads everything, like a full one.
            Date changedSince = lastSync != null ? lastSync.getTimeStamp() : null;
            log.append(differential ? "Differential" : "Full").append(" sync of ").append(url).append(" into tenant ")
                .append(tenant.getName()).append(changedSince != null ? ", entries changed since " + changedSince : "").append('\n');
            // try-with-resources closes the connection for each tenant; an LDAPException ends this
            // tenant's sync, but the loop goes on to the next tenant.
            try (LDAPConnection connection = connect()) {
                for (SearchResultEntry entry : search(connection, usersBaseDn, usersFilter, changedSince)) {
                    syncUser(entry, tenant.getId(), log);
                }
                // Loaded after the user pass, so users created or updated above, with their DNs as
                // external ids, can become group members.
                List<User> tenantUsers = userRepository.findByTenantId(tenant.getId());
                for (SearchResultEntry entry : search(connection, groupsBaseDn, groupsFilter, changedSince)) {
                    syncGroup(entry, tenant.getId(), tenantUsers, log);
                }
            } catch (LDAPException e) {
                logger.warn("LDAP sync of tenant {} failed", tenant.getId(), e);
                log.append("Failed: ").append(e.getMessage()).append('\n');
            }
            // Saved whether the sync succeeded or failed; the log text records any failure.
            syncLogEntryRepository.save(new SyncLogEntry(tenant.getId(), differential ? TYPE_DIFFERENTIAL : TYPE_FULL, start, log.toString()));
        }
    }

    /**
     * Each call opens a new connection bound with the configured DN and password; only host and
     * port are taken from the URL.
     */
    protected LDAPConnection connect() throws LDAPException {
        LDAPURL ldapUrl = new LDAPURL(url);
        return new LDAPConnection(ldapUrl.getHost(), ldapUrl.getPort(), bindDn, bindPassword);
    }

    protected List<SearchResultEntry> search(LDAPConnection connection, String baseDn, String filter, Date changedSince)
            throws LDAPException {
        // In a differential search the configured filter is ANDed with modifyTimestamp greater
        // than or equal to the last sync time, encoded as LDAP generalized time.
        Filter searchFilter = Filter.create(filter);
        if (changedSince != null) {
            searchFilter = Filter.createANDFilter(searchFilter,
                    Filter.createGreaterOrEqualFilter("modifyTimestamp", StaticUtils.encodeGeneralizedTime(changedSince)));
        }
        // modifyTimestamp is an operational attribute, so it is requested explicitly alongside *
        // (all user attributes); the search covers the whole subtree under baseDn.
        return connection.search(baseDn, SearchScope.SUB, searchFilter, "*", "modifyTimestamp").getSearchEntries();
    }

    protected void syncUser(SearchResultEntry entry, Long tenantId, StringBuilder log) {
        // The email is the match key across all tenants; an entry without one cannot be matched
        // and is skipped.
        String email = entry.getAttributeValue(emailAttribute);
        if (email == null) {
            log.append("Skipped user ").append(entry.getDN()).append(": no ").append(emailAttribute).append('\n');
            return;
        }
        User user = userRepository.findByEmailIgnoreCase(email);
        // A user with this email in another tenant is left as it is rather than moved.
        if (user != null && !tenantId.equals(user.getTenantId())) {
            log.append("Skipped user ").append(email).append(": belongs to another tenant\n");
            return;
        }
        // A new user is created active, with the fixed type ENTERPRISE and a creation date; an
        // existing user keeps its status and type.
        if (user == null) {
            user = new User();
            user.setEmail(email);
            user.setTenantId(tenantId);
            user.setStatus(User.STATUS_ACTIVE);
            user.setType("ENTERPRISE");
            user.setCreated(new Date());
            log.append("Created user ").append(email).append('\n');
        } else {
            log.append("Updated user ").append(email).append('\n');
        }
        // The DN is stored on every pass because syncGroup matches members by it; the names are
        // always overwritten, so a missing attribute sets the name to null.
        user.setExternalId(entry.getDN());
        user.setFirstName(entry.getAttributeValue(firstNameAttribute));
        user.setLastName(entry.getAttributeValue(lastNameAttribute));
        user.setLastUpdate(new Date());
        userRepository.save(user);
    }

    /**
     * The group's members become the tenant's users whose DN the directory lists for it.
     */
    protected void syncGroup(SearchResultEntry entry, Long tenantId, List<User> tenantUsers, StringBuilder log) {
        // Only this tenant's groups are searched, by external id equal to the entry's DN, so
        // groups of other tenants with the same DN are not touched.
        List<Group> tenantGroups = groupRepository.findByTenantId(tenantId);
        Group group = tenantGroups.stream().filter(candidate -> entry.getDN().equals(candidate.getExternalId())).findFirst().orElse(null);
        log.append(group == null ? "Created group " : "Updated group ");
        if (group == null) {
            group = new Group();
            group.setTenantId(tenantId);
            group.setType(Group.TYPE_FUNCTIONAL);
            group.setStatus(Group.STATUS_ACTIVE);
            group.setExternalId(entry.getDN());
        }
        group.setName(entry.getAttributeValue(groupNameAttribute));
        String[] memberDns = entry.getAttributeValues(memberAttribute);
        // A group without the member attribute gets an empty set, so all of its current members
        // are removed below.
        Set<String> members = memberDns != null ? new HashSet<>(Arrays.asList(memberDns)) : Set.of();
        // Membership is replaced, not merged, so members added in the program but not listed in
        // the directory are dropped; only tenant users whose external id equals a listed DN
        // exactly, letter case included, are added.
        group.getUsers().clear();
        group.getUsers().addAll(tenantUsers.stream()
                .filter(user -> user.getExternalId() != null && members.contains(user.getExternalId()))
                .collect(Collectors.toList()));
        groupRepository.save(group);
        // Logs a line such as "Updated group Sales with 3 members".
        log.append(group.getName()).append(" with ").append(group.getUsers().size()).append(" members\n");
    }
}
