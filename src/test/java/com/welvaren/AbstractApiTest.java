package com.welvaren;

import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.httpBasic;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.jayway.jsonpath.JsonPath;

import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.RequestPostProcessor;

/**
 * Base of the API tests: one application context, called through MockMvc. Each test makes its own
 * tenants and users, so tests do not depend on each other. LDAP sync is on, against the directory
 * that the sync test starts.
 */
@SpringBootTest(properties = "ldap.synchronization.enabled=true")
@AutoConfigureMockMvc
public abstract class AbstractApiTest {

    protected static final String PASSWORD = "password1";

    @Autowired
    protected MockMvc mockMvc;

    /** Signs in as the administrator that the first start seeds. */
    protected static RequestPostProcessor admin() {
        return httpBasic("admin@example.com", "admin");
    }

    protected static RequestPostProcessor as(String email) {
        return httpBasic(email, PASSWORD);
    }

    /** Posts JSON and expects 200. */
    protected ResultActions postJson(String url, String json, RequestPostProcessor user) throws Exception {
        return mockMvc.perform(post(url).with(user).contentType(MediaType.APPLICATION_JSON).content(json))
            .andExpect(status().isOk());
    }

    protected static Long id(ResultActions result) throws Exception {
        return id(result, "$.id");
    }

    protected static Long id(ResultActions result, String path) throws Exception {
        return ((Number) JsonPath.read(result.andReturn().getResponse().getContentAsString(), path)).longValue();
    }

    protected Long createTenant() throws Exception {
        return id(postJson("/enterprise/admin/tenants", "{\"name\":\"Tenant " + UUID.randomUUID() + "\"}", admin()));
    }

    /** Creates an active user with the test password; returns the email. */
    protected String createUser(Long tenantId) throws Exception {
        String email = UUID.randomUUID() + "@example.com";
        postJson("/enterprise/admin/users", "{\"email\":\"" + email + "\",\"firstName\":\"First\",\"lastName\":\"Last\",\"password\":\""
                + PASSWORD + "\",\"tenantId\":" + tenantId + "}", admin());
        return email;
    }

    protected Long userId(String email) throws Exception {
        return id(mockMvc.perform(get("/enterprise/profile").with(as(email))));
    }

    /** Creates a user who administers the tenant; returns that user's email. */
    protected String createTenantAdmin(Long tenantId) throws Exception {
        return createUserWithCapability(tenantId, "tenant-admin");
    }

    /** Creates a user in a group of their own that holds the capability; returns that user's email. */
    protected String createUserWithCapability(Long tenantId, String capability) throws Exception {
        String email = createUser(tenantId);
        Long groupId = id(postJson("/enterprise/admin/groups", "{\"name\":\"" + capability + "\",\"type\":0,\"tenantId\":" + tenantId + "}", admin()));
        postJson("/enterprise/admin/groups/" + groupId + "/capabilities", "{\"capabilities\":[\"" + capability + "\"]}", admin());
        postJson("/enterprise/admin/groups/" + groupId + "/members/" + userId(email), "", admin());
        return email;
    }
}
