/*
 * Seeds one tenant, one administrator and one system group that holds the tenant-management
 * capability, but only when no user exists yet. The tenant is saved first because its generated id
 * goes into both the user and the group. The user is saved before the group because the group's
 * membership set does not cascade.
 */
package com.welvaren.conf;

import com.welvaren.domain.idm.Group;
import com.welvaren.domain.idm.GroupCapability;
import com.welvaren.domain.idm.Tenant;
import com.welvaren.domain.idm.User;
import com.welvaren.repository.idm.GroupRepository;
import com.welvaren.repository.idm.TenantRepository;
import com.welvaren.repository.idm.UserRepository;
import com.welvaren.security.SecurityUtils;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * On the first start, creates the administrator named in the settings: a user in a tenant of its
 * own, in a group that manages every tenant. It runs before the web server takes requests.
 */
@Component
public class FirstAdministratorSeeder implements SmartInitializingSingleton {

    private static final Logger logger = LoggerFactory.getLogger(FirstAdministratorSeeder.class);

    @Autowired
    protected UserRepository userRepository;

    @Autowired
    protected GroupRepository groupRepository;

    @Autowired
    protected TenantRepository tenantRepository;

    @Autowired
    protected PasswordEncoder passwordEncoder;

    /**
     * Both admin.email and admin.password must be set, or the context fails to start, even when
     * users already exist and nothing is seeded.
     */
    @Value("${admin.email}")
    protected String adminEmail;

    @Value("${admin.password}")
    protected String adminPassword;

    @Override
    @Transactional
    public void afterSingletonsInstantiated() {
        // Any user at all stops the seeding, not only an administrator, so a restart never creates
        // a second administrator.
        if (userRepository.count() > 0) {
            return;
        }

        Tenant tenant = new Tenant();
        tenant.setName("Default");
        tenant.setActive(true);
        tenant.setCreated(new Date());
        tenantRepository.save(tenant);

        User admin = new User();
        admin.setEmail(adminEmail);
        // The settings hold the plain password, and only its encoded form, from the BCrypt encoder
        // bean, is stored.
        admin.setPassword(passwordEncoder.encode(adminPassword));
        admin.setLastName("Administrator");
        admin.setStatus(User.STATUS_ACTIVE);
        admin.setType("ENTERPRISE");
        admin.setTenantId(tenant.getId());
        admin.setCreated(new Date());
        userRepository.save(admin);

        Group group = new Group();
        group.setName("Administrators");
        group.setTenantId(tenant.getId());
        group.setType(Group.TYPE_SYSTEM);
        group.setStatus(Group.STATUS_ACTIVE);
        // The capability gets its group as a back-reference, and the cascade on capabilities saves
        // it together with the group.
        group.getCapabilities().add(new GroupCapability(group, SecurityUtils.CAPABILITY_TENANT_MGMT));
        group.getUsers().add(admin);
        groupRepository.save(group);
        logger.info("Created the first administrator {}", adminEmail);
    }
}
