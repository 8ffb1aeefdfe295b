package com.welvaren;

import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.httpBasic;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jayway.jsonpath.JsonPath;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.RequestPostProcessor;

/**
 * Base of the API tests: one application context, called through MockMvc (and, for the servlets
 * outside Spring MVC, over HTTP on a random port). Each test makes its own
 * tenants and users, so tests do not depend on each other. LDAP sync is on, against the directory
 * that the sync test starts, and so are the content integrations.
 */
@SpringBootTest(properties = { "ldap.synchronization.enabled=true", "integration.sso.enabled=true", "integration.box.enabled=true",
    "integration.google-drive.enabled=true" }, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
public abstract class AbstractApiTest {

    // Every user made by createUser gets this password, so as(email) can sign in as any of them.
    protected static final String PASSWORD = "password1";

    /** A process: start, a user task with a form, a gateway whose flows test amount, an approval and the end. */
    protected static final String PROCESS_JSON = "{\"variables\":[{\"name\":\"amount\",\"type\":\"integer\"}],\"elements\":["
            + "{\"id\":\"start\",\"type\":\"StartEvent\",\"name\":\"Start\",\"x\":30,\"y\":115,\"width\":30,\"height\":30},"
            + "{\"id\":\"review\",\"type\":\"UserTask\",\"name\":\"Review\",\"assignee\":\"${initiator}\",\"formKey\":\"FORM_ID\","
            + "\"x\":110,\"y\":90,\"width\":100,\"height\":80},"
            + "{\"id\":\"gateway\",\"type\":\"ExclusiveGateway\",\"name\":\"Amount\",\"x\":260,\"y\":110,\"width\":40,\"height\":40},"
            + "{\"id\":\"approve\",\"type\":\"UserTask\",\"name\":\"Approve\",\"candidateGroups\":\"managers\",\"x\":350,\"y\":20,\"width\":100,\"height\":80},"
            + "{\"id\":\"end\",\"type\":\"EndEvent\",\"name\":\"End\",\"x\":500,\"y\":115,\"width\":30,\"height\":30},"
            + "{\"id\":\"toReview\",\"type\":\"SequenceFlow\",\"sourceRef\":\"start\",\"targetRef\":\"review\"},"
            + "{\"id\":\"toGateway\",\"type\":\"SequenceFlow\",\"sourceRef\":\"review\",\"targetRef\":\"gateway\"},"
            + "{\"id\":\"big\",\"type\":\"SequenceFlow\",\"sourceRef\":\"gateway\",\"targetRef\":\"approve\",\"conditionExpression\":\"${amount > 1000}\"},"
            + "{\"id\":\"small\",\"type\":\"SequenceFlow\",\"sourceRef\":\"gateway\",\"targetRef\":\"end\",\"conditionExpression\":\"${amount <= 1000}\"},"
            + "{\"id\":\"approved\",\"type\":\"SequenceFlow\",\"sourceRef\":\"approve\",\"targetRef\":\"end\"}]}";

    @Autowired
    protected MockMvc mockMvc;

    @Autowired
    protected ObjectMapper objectMapper;

    /** Signs in as the administrator that the first start seeds. */
    protected static RequestPostProcessor admin() {
        return httpBasic("admin@example.com", "admin");
    }

    protected static RequestPostProcessor as(String email) {
        return httpBasic(email, PASSWORD);
    }

    /** Posts JSON and expects 200. */
    protected ResultActions postJson(String url, String json, RequestPostProcessor user) throws Exception {
        // Any status other than 200 fails the test at once, so the helpers built on this need no
        // status checks of their own.
        return mockMvc.perform(post(url).with(user).contentType(MediaType.APPLICATION_JSON).content(json))
            .andExpect(status().isOk());
    }

    protected static Long id(ResultActions result) throws Exception {
        return id(result, "$.id");
    }

    protected static Long id(ResultActions result, String path) throws Exception {
        // JsonPath may return an Integer or a Long, so the value is read through Number.
        return ((Number) JsonPath.read(result.andReturn().getResponse().getContentAsString(), path)).longValue();
    }

    protected Long createTenant() throws Exception {
        // A random name keeps tenants from different tests or runs from clashing.
        return id(postJson("/enterprise/admin/tenants", "{\"name\":\"Tenant " + UUID.randomUUID() + "\"}", admin()));
    }

    /** Creates an active user with the test password; returns the email. */
    protected String createUser(Long tenantId) throws Exception {
        // A random email makes each call a distinct user.
        String email = UUID.randomUUID() + "@example.com";
        postJson("/enterprise/admin/users", "{\"email\":\"" + email + "\",\"firstName\":\"First\",\"lastName\":\"Last\",\"password\":\""
                + PASSWORD + "\",\"tenantId\":" + tenantId + "}", admin());
        return email;
    }

    protected Long userId(String email) throws Exception {
        return id(mockMvc.perform(get("/enterprise/profile").with(as(email))));
    }

    /** Creates a model of the type with the editor JSON as the user, keyed by its name; returns its id. */
    protected Long createModel(String name, int modelType, String json, RequestPostProcessor user) throws Exception {
        // The key is the name with spaces removed, so "Expense form" gets the key "Expenseform".
        // The model types used here are 0 for processes, 2 for forms and 3 for apps.
        Long modelId = id(postJson("/enterprise/models", "{\"name\":\"" + name + "\",\"key\":\"" + name.replace(" ", "")
                + "\",\"modelType\":" + modelType + "}", user));
        // The editor JSON is sent as a string inside {"json": ...}, so objectMapper escapes it.
        postJson("/enterprise/models/" + modelId + "/editor/json", objectMapper.writeValueAsString(Map.of("json", json)), user);
        return modelId;
    }

    /** Creates a form with an amount field and the process of PROCESS_JSON that uses it; returns the process model's id. */
    protected Long createProcessModel(String key, RequestPostProcessor user) throws Exception {
        Long formId = createModel("Expense form", 2, "{\"fields\":[{\"id\":\"amount\",\"name\":\"Amount\",\"type\":\"integer\"}]}", user);
        // FORM_ID is replaced by the form's id, so the review task uses that form.
        return createModel(key, 0, PROCESS_JSON.replace("FORM_ID", formId.toString()), user);
    }

    /**
     * Publishes and deploys an app that holds the process model with the key, for the user's
     * tenant; returns the id of the process definition deployed.
     */
    protected String deployProcess(Long processModelId, String key, RequestPostProcessor user) throws Exception {
        // The app holds only this one process model.
        Long appId = createModel("App " + key, 3, "{\"models\":[{\"id\":" + processModelId + "}]}", user);
        postJson("/enterprise/app-definitions/" + appId + "/publish", "{}", user);
        postJson("/enterprise/runtime-app-definitions", "{\"appDefinitions\":[{\"id\":" + appId + "}]}", user);
        // Only the latest definitions are listed, filtered by key. get(0) throws, failing the
        // test, when none was deployed.
        List<String> ids = JsonPath.read(mockMvc.perform(get("/enterprise/process-definitions").param("latest", "true").with(user))
            .andReturn().getResponse().getContentAsString(), "$.data[?(@.key == '" + key + "')].id");
        return ids.get(0);
    }

    /** Starts the process with the variables (JSON); returns the process instance's id. */
    protected String startProcess(String processDefinitionId, String values, RequestPostProcessor user) throws Exception {
        // values is inserted as is, so it must be a JSON object. For example, {"amount":1500}
        // takes the flow "big" to approval, while 1000 or less goes straight to the end.
        return JsonPath.read(postJson("/enterprise/process-instances", "{\"processDefinitionId\":\"" + processDefinitionId + "\",\"values\":"
            + values + "}", user).andReturn().getResponse().getContentAsString(), "$.id");
    }

    /** Creates a user who administers the tenant; returns that user's email. */
    protected String createTenantAdmin(Long tenantId) throws Exception {
        return createUserWithCapability(tenantId, "tenant-admin");
    }

    /** Creates a user in a group of their own that holds the capability; returns that user's email. */
    protected String createUserWithCapability(Long tenantId, String capability) throws Exception {
        String email = createUser(tenantId);
        // Each call makes a new group named after the capability, so holders made by different
        // calls share no group.
        Long groupId = id(postJson("/enterprise/admin/groups", "{\"name\":\"" + capability + "\",\"type\":0,\"tenantId\":" + tenantId + "}", admin()));
        postJson("/enterprise/admin/groups/" + groupId + "/capabilities", "{\"capabilities\":[\"" + capability + "\"]}", admin());
        // The user joins only once the group holds the capability. userId signs in as the new
        // user, which needs the test password.
        postJson("/enterprise/admin/groups/" + groupId + "/members/" + userId(email), "", admin());
        return email;
    }
}
