/*
 * Tests forms, decision tables, app export and start rights against an expense process deployed
 * once per test. A local HttpServer serves a dropdown's category options and copies the X-Region
 * request header into the first option's name, so the test can see that a header reaches the
 * endpoint through form-values. deployExpenseProcess registers that server as an endpoint for the
 * admin's tenant, creates the forms and a decision table, and deploys start form, Review task,
 * Decide step, risk gateway, Approve task and end. The first test submits the review form, checks
 * the audits, then exports the app and publishes it in another tenant. The second reads forms and
 * tables back and manages who may start the process.
 */
package com.welvaren.api;

import static org.hamcrest.Matchers.contains;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.welvaren.AbstractApiTest;
import com.jayway.jsonpath.JsonPath;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.RequestPostProcessor;

class ApiTaskFormResourceTest extends AbstractApiTest {

    /**
     * Shared by every test in the class. It is started once before them and stopped after the last
     * one.
     */
    static HttpServer categories;

    @BeforeAll
    static void startCategoryEndpoint() throws Exception {
        // Port 0 asks the OS for a free port, and deployExpenseProcess reads the real port back
        // from getAddress. A backlog of 0 means the system default.
        categories = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        categories.createContext("/categories", exchange -> {
            // Every request gets the same two options. The X-Region value is put into the travel
            // name, so a "north" header yields "Travel (north)". getFirst returns null when the
            // header is missing, which would print "null".
            byte[] answer = ("[{\"id\":\"travel\",\"name\":\"Travel (" + exchange.getRequestHeaders().getFirst("X-Region") + ")\"},"
                    + "{\"id\":\"food\",\"name\":\"Food\"}]").getBytes(StandardCharsets.UTF_8);
            // A positive length fixes the Content-Length, so it must equal the bytes written next.
            // close ends the exchange.
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        categories.start();
    }

    @AfterAll
    static void stopCategoryEndpoint() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        categories.stop(0);
    }

    /**
     * Deploys: a start form, a review task with a form, a decision table setting risk from amount,
     * and a gateway on risk to an approval or the end. Returns the process definition's id.
     */
    private String deployExpenseProcess(String key, RequestPostProcessor admin) throws Exception {
        // The endpoint's port is sent as a string, and its tenant is the admin's, read through
        // userTenant. The dropdown names this endpoint by id, with restUrl categories matching the
        // context served above.
        Long endpointId = id(postJson("/enterprise/admin/endpoints", "{\"name\":\"categories\",\"protocol\":\"http\",\"host\":\"localhost\",\"port\":\""
                + categories.getAddress().getPort() + "\",\"tenantId\":" + userTenant(admin) + "}", admin));
        // The start form requires customer, so starting with empty values is refused. The review
        // form's customer field has the same id and shows the value given at start.
        Long startForm = createModel(key + " start", 2, "{\"fields\":[{\"id\":\"customer\",\"name\":\"Customer\",\"type\":\"text\",\"required\":true}]}", admin);
        Long taskForm = createModel(key + " review", 2, "{\"fields\":[{\"id\":\"amount\",\"name\":\"Amount\",\"type\":\"integer\",\"required\":true},"
                + "{\"id\":\"customer\",\"type\":\"text\"},{\"id\":\"category\",\"type\":\"dropdown\",\"restUrl\":\"categories\",\"restEndpointId\":"
                + endpointId + "}],\"outcomes\":[{\"id\":\"done\",\"name\":\"Done\"}]}", admin);
        // The table key is key + "Risk", which is the same string Decide passes to
        // decisionTableService.delegate. Changing one without the other breaks the call.
        createModel(key + "Risk", 4, ApiEditorDecisionTableResourceTest.DEFINITION, admin);
        // The gateway's two outgoing flows compare risk with high and low. Decide sets risk before
        // the gateway runs.
        String process = "{\"elements\":[{\"id\":\"start\",\"type\":\"StartEvent\",\"formKey\":\"" + startForm + "\"},"
                + "{\"id\":\"review\",\"type\":\"UserTask\",\"name\":\"Review\",\"assignee\":\"${initiator}\",\"formKey\":\"" + taskForm + "\"},"
                + "{\"id\":\"decide\",\"type\":\"ServiceTask\",\"name\":\"Decide\",\"delegateExpression\":\"${decisionTableService.delegate('" + key + "Risk')}\"},"
                + "{\"id\":\"gateway\",\"type\":\"ExclusiveGateway\"},{\"id\":\"approve\",\"type\":\"UserTask\",\"name\":\"Approve\",\"assignee\":\"${initiator}\"},"
                + "{\"id\":\"end\",\"type\":\"EndEvent\"},"
                + "{\"id\":\"f1\",\"type\":\"SequenceFlow\",\"sourceRef\":\"start\",\"targetRef\":\"review\"},"
                + "{\"id\":\"f2\",\"type\":\"SequenceFlow\",\"sourceRef\":\"review\",\"targetRef\":\"decide\"},"
                + "{\"id\":\"f3\",\"type\":\"SequenceFlow\",\"sourceRef\":\"decide\",\"targetRef\":\"gateway\"},"
                + "{\"id\":\"high\",\"type\":\"SequenceFlow\",\"sourceRef\":\"gateway\",\"targetRef\":\"approve\",\"conditionExpression\":\"${risk == 'high'}\"},"
                + "{\"id\":\"low\",\"type\":\"SequenceFlow\",\"sourceRef\":\"gateway\",\"targetRef\":\"end\",\"conditionExpression\":\"${risk == 'low'}\"},"
                + "{\"id\":\"f4\",\"type\":\"SequenceFlow\",\"sourceRef\":\"approve\",\"targetRef\":\"end\"}]}";
        return deployProcess(createModel(key, 0, process, admin), key, admin);
    }

    /**
     * Reads tenantId from the caller's profile. It goes through Number and longValue because
     * JsonPath may return either Integer or Long.
     */
    private Long userTenant(RequestPostProcessor user) throws Exception {
        return ((Number) JsonPath.read(mockMvc.perform(get("/enterprise/profile").with(user)).andReturn().getResponse().getContentAsString(),
            "$.tenantId")).longValue();
    }

    @Test
    void formsDecideTheWayOfAProcess() throws Exception {
        // Each test uses a fresh tenant admin, so the endpoints and models of different tests stay
        // apart.
        RequestPostProcessor admin = as(createTenantAdmin(createTenant()));
        String definitionId = deployExpenseProcess("expenses", admin);
        mockMvc.perform(get("/rest/process-definitions/" + definitionId + "/start-form").with(admin)).andExpect(jsonPath("$.fields[0].id").value("customer"));
        // The required customer value is missing here, so the start is refused with 400.
        mockMvc.perform(post("/enterprise/process-instances").with(admin).contentType(MediaType.APPLICATION_JSON)
                .content("{\"processDefinitionId\":\"" + definitionId + "\",\"values\":{}}"))
            .andExpect(status().isBadRequest());
        String instance = startProcess(definitionId, "{\"customer\":\"ACME\"}", admin);
        mockMvc.perform(get("/enterprise/process-instances/" + instance + "/start-form").with(admin)).andExpect(jsonPath("$.fields[0].value").value("ACME"));

        List<String> tasks = JsonPath.read(postJson("/enterprise/tasks/query", "{\"processInstanceId\":\"" + instance + "\"}", admin)
            .andReturn().getResponse().getContentAsString(), "$.data[*].id");
        String taskForm = "/enterprise/task-forms/" + tasks.get(0);
        // fields[1] is the review form's customer field, filled from the value given at start.
        mockMvc.perform(get(taskForm).with(admin)).andExpect(jsonPath("$.fields[1].value").value("ACME"));
        mockMvc.perform(get(taskForm + "/form-values/category").header("X-Region", "north").with(admin))
            .andExpect(jsonPath("$[*].name", contains("Travel (north)", "Food")));
        // save-form stores a value without completing the task, and the value can then be read
        // among the task variables.
        postJson(taskForm + "/save-form", "{\"values\":{\"category\":\"food\"}}", admin);
        mockMvc.perform(get(taskForm + "/variables").with(admin)).andExpect(jsonPath("$[?(@.id == 'category')].value").value("food"));
        // Submitting without the required amount is refused with 400, even though category was
        // already saved.
        mockMvc.perform(post(taskForm).with(admin).contentType(MediaType.APPLICATION_JSON).content("{\"values\":{\"category\":\"food\"}}"))
            .andExpect(status().isBadRequest());
        // Amount 5000 with outcome done completes Review. The audit below shows the table set risk
        // to high, so the gateway leads to Approve.
        postJson(taskForm, "{\"values\":{\"amount\":5000,\"category\":\"travel\"},\"outcome\":\"done\"}", admin);

        postJson("/enterprise/tasks/query", "{\"processInstanceId\":\"" + instance + "\"}", admin).andExpect(jsonPath("$.data[*].name", contains("Approve")));
        mockMvc.perform(get("/enterprise/task-submitted-form/" + tasks.get(0)).with(admin))
            .andExpect(jsonPath("$.outcome").value("done")).andExpect(jsonPath("$.values.amount").value(5000));
        // There are two submitted forms in total: the start form and the review form.
        mockMvc.perform(get("/enterprise/process-submitted-forms/" + instance).with(admin)).andExpect(jsonPath("$.total").value(2));
        // Entry 1 of the log carries the chosen outcome. The decision info shows rule 1 of
        // expensesRisk fired and computed high.
        mockMvc.perform(get("/enterprise/process-instances/" + instance + "/audit-log").with(admin))
            .andExpect(jsonPath("$.entries[1].selectedOutcome").value("done"))
            .andExpect(jsonPath("$.decisionInfo.appliedRules[0].title").value("expensesRisk: Rule 1"))
            .andExpect(jsonPath("$.decisionInfo.calculatedValues[0].value").value("high"));
        // The dmnDeploymentId of the first runtime app deployment scopes the decision audit query;
        // its input shows the amount 5000.
        Long dmnDeploymentId = ((Number) JsonPath.read(mockMvc.perform(get("/enterprise/runtime-app-deployments").with(admin))
            .andReturn().getResponse().getContentAsString(), "$.data[0].dmnDeploymentId")).longValue();
        mockMvc.perform(get("/enterprise/decisions/audits").param("decisionKey", "expensesRisk").param("dmnDeploymentId", dmnDeploymentId.toString())
                .with(admin))
            .andExpect(jsonPath("$.data[0].auditTrailJson.inputVariables.amount").value(5000));
        mockMvc.perform(get("/enterprise/process-instances/" + instance + "/decision-tasks").with(admin))
            .andExpect(jsonPath("$.data[0].activityName").value("Decide"));

        String deploymentId = JsonPath.read(mockMvc.perform(get("/enterprise/runtime-app-deployments").with(admin))
            .andReturn().getResponse().getContentAsString(), "$.data[0].deploymentId");
        // The exported deployment zip is published by an admin of another tenant. The new app id,
        // read from $.appDefinition.id, is then added to that tenant's runtime apps.
        byte[] zip = mockMvc.perform(get("/enterprise/export-app-deployment/" + deploymentId).with(admin)).andReturn().getResponse().getContentAsByteArray();
        RequestPostProcessor other = as(createTenantAdmin(createTenant()));
        Long appId = id(mockMvc.perform(multipart("/enterprise/app-definitions/publish-app").file(new MockMultipartFile("file", "app.zip", "application/zip", zip))
            .with(other)), "$.appDefinition.id");
        postJson("/enterprise/runtime-app-definitions", "{\"appDefinitions\":[{\"id\":" + appId + "}]}", other);
    }

    @Test
    void runtimeFormsDecisionTablesAndWhoMayStart() throws Exception {
        Long tenantId = createTenant();
        RequestPostProcessor admin = as(createTenantAdmin(tenantId));
        String definitionId = deployExpenseProcess("starters", admin);
        // The first form of the definition is the start form, whose first field is customer.
        Long formId = id(mockMvc.perform(get("/enterprise/process-definitions/" + definitionId + "/forms").with(admin)), "$.data[0].id");
        mockMvc.perform(get("/enterprise/forms/" + formId + "/editorJson").with(admin)).andExpect(jsonPath("$.fields[0].id").value("customer"));
        // nameLike uses % as a wildcard, so only "starters review" matches.
        mockMvc.perform(get("/enterprise/forms").param("nameLike", "%review").with(admin)).andExpect(jsonPath("$.data[*].name", contains("starters review")));
        Long tableId = id(mockMvc.perform(get("/enterprise/process-definitions/" + definitionId + "/decision-tables").with(admin)), "$.data[0].id");
        mockMvc.perform(get("/enterprise/decisions/decision-tables/" + tableId + "/editorJson").with(admin)).andExpect(jsonPath("$.hitPolicy").value("FIRST"));
        mockMvc.perform(get("/enterprise/decisions/decision-tables").param("keyLike", "startersRisk").with(admin))
            .andExpect(jsonPath("$.total").value(1));

        String member = createUser(tenantId);
        Long groupId = id(postJson("/enterprise/admin/groups", "{\"name\":\"starters\",\"tenantId\":" + tenantId + "}", admin));
        postJson("/enterprise/admin/groups/" + groupId + "/members/" + userId(member), "", admin);
        String links = "/enterprise/process-definitions/" + definitionId + "/identitylinks";
        // Start rights are granted to the starters group and to the member directly, each answered
        // with 201.
        mockMvc.perform(post(links).with(admin).contentType(MediaType.APPLICATION_JSON).content("{\"group\":\"starters\"}")).andExpect(status().isCreated());
        mockMvc.perform(post(links).with(admin).contentType(MediaType.APPLICATION_JSON).content("{\"user\":\"" + userId(member) + "\"}"))
            .andExpect(status().isCreated());
        mockMvc.perform(get(links + "/groups").with(admin)).andExpect(jsonPath("$[*].group", contains("starters")));
        // Removing the member's user link gives 204, and reading it afterwards gives 404. The
        // member can still start through the group link, while a user with neither link gets 403.
        mockMvc.perform(delete(links + "/users/" + userId(member)).with(admin)).andExpect(status().isNoContent());
        mockMvc.perform(get(links + "/users/" + userId(member)).with(admin)).andExpect(status().isNotFound());
        startProcess(definitionId, "{\"customer\":\"ACME\"}", as(member));
        mockMvc.perform(post("/enterprise/process-instances").with(as(createUser(tenantId))).contentType(MediaType.APPLICATION_JSON)
                .content("{\"processDefinitionId\":\"" + definitionId + "\",\"values\":{\"customer\":\"x\"}}"))
            .andExpect(status().isForbidden());
    }
}
