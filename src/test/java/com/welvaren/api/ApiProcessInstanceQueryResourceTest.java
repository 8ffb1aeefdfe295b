/*
 * Tests the lifecycle of running process instances within one tenant: querying and sorting,
 * suspending and activating, ending and then removing an instance, and the demo-data endpoints
 * that start back-dated instances and complete their tasks. Both tests deploy a process with the
 * inherited deployProcess and start instances with startProcess, whose returned ids feed every
 * later call. Steps build on each other: the second instance is deleted through /enterprise first,
 * which ends it, and only then removed through /rest.
 */
package com.welvaren.api;

import static org.hamcrest.Matchers.contains;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.welvaren.AbstractApiTest;
import com.jayway.jsonpath.JsonPath;

import java.time.Instant;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.request.RequestPostProcessor;

class ApiProcessInstanceQueryResourceTest extends AbstractApiTest {

    @Test
    void queriesCancelsRemovesSuspendsAndActivatesInstances() throws Exception {
        Long tenantId = createTenant();
        RequestPostProcessor admin = as(createTenantAdmin(tenantId));
        // GATEWAY_PROCESS sends both amounts, each above 1000, to the Approve task, so both
        // instances stay running.
        String definitionId = deployProcess(createModel("lifecycle", 0, ApiProcessInstanceResourceTest.GATEWAY_PROCESS, admin), "lifecycle", admin);
        String first = startProcess(definitionId, "{\"amount\":5000}", admin);
        String second = startProcess(definitionId, "{\"amount\":6000}", admin);
        // created-asc returns the instances in the order they were started.
        postJson("/enterprise/process-instances/query", "{\"processDefinitionId\":\"" + definitionId + "\",\"sort\":\"created-asc\"}", admin)
            .andExpect(jsonPath("$.data[*].id", contains(first, second)));

        mockMvc.perform(put("/enterprise/process-instances/" + first + "/suspend").with(admin)).andExpect(jsonPath("$.suspended").value(true));
        // Suspending an instance that is already suspended is a conflict; activating then sets the
        // flag back to false.
        mockMvc.perform(put("/enterprise/process-instances/" + first + "/suspend").with(admin)).andExpect(status().isConflict());
        mockMvc.perform(put("/enterprise/process-instances/" + first + "/activate").with(admin)).andExpect(jsonPath("$.suspended").value(false));

        // Deleting through /enterprise ends the second instance: afterwards it appears under state
        // completed, while the query for unfinished history holds only the first.
        mockMvc.perform(delete("/enterprise/process-instances/" + second).with(admin)).andExpect(status().isOk());
        postJson("/rest/filter/process-instances", "{\"state\":\"completed\"}", admin).andExpect(jsonPath("$.data[*].id", contains(second)));
        postJson("/enterprise/historic-process-instances/query", "{\"finished\":false}", admin).andExpect(jsonPath("$.data[*].id", contains(first)));
        // The later delete through /rest removes the ended instance, so reading it gives 404.
        mockMvc.perform(delete("/rest/process-instances/" + second).with(admin)).andExpect(status().isOk());
        mockMvc.perform(get("/enterprise/process-instances/" + second).with(admin)).andExpect(status().isNotFound());
        // A plain user of the same tenant, involved in neither instance, sees none even with state
        // all.
        postJson("/enterprise/process-instances/query", "{\"state\":\"all\"}", as(createUser(tenantId))).andExpect(jsonPath("$.total").value(0));
    }

    @Test
    void demoDataIsBackDatedAndASuspendedInstancesTaskIsNotCompleted() throws Exception {
        Long tenantId = createTenant();
        String adminEmail = createTenantAdmin(tenantId);
        RequestPostProcessor admin = as(adminEmail);
        deployProcess(createModel("demo", 0, "{\"elements\":[{\"id\":\"start\",\"type\":\"StartEvent\"},{\"id\":\"work\",\"type\":\"UserTask\"},"
                + "{\"id\":\"end\",\"type\":\"EndEvent\"},{\"id\":\"f1\",\"type\":\"SequenceFlow\",\"sourceRef\":\"start\",\"targetRef\":\"work\"},"
                + "{\"id\":\"f2\",\"type\":\"SequenceFlow\",\"sourceRef\":\"work\",\"targetRef\":\"end\"}]}", admin), "demo", admin);
        String demoData = "/enterprise/temporary/generate-report-data/";
        // Only an administrator may generate demo data; a plain user of the tenant gets 403.
        mockMvc.perform(get(demoData + "start-process").param("userId", "1").param("processDefinitionKey", "demo").with(as(createUser(tenantId))))
            .andExpect(status().isForbidden());
        mockMvc.perform(get(demoData + "start-process").param("userId", "1").param("processDefinitionKey", "demo").with(admin))
            .andExpect(status().isOk());
        // The test expects five demo instances, all started more than a minute in the past, which
        // is what back-dated means here.
        postJson("/enterprise/historic-process-instances/query", "{\"processDefinitionKey\":\"demo\",\"startedBefore\":\""
                + Instant.now().minusSeconds(60) + "\"}", admin)
            .andExpect(jsonPath("$.total").value(5));

        // Every running instance is suspended before tasks are completed, so the completion call
        // has to leave them alone.
        List<String> running = JsonPath.read(postJson("/enterprise/process-instances/query", "{}", admin).andReturn().getResponse()
            .getContentAsString(), "$.data[*].id");
        for (String id : running) {
            mockMvc.perform(put("/enterprise/process-instances/" + id + "/suspend").with(admin)).andExpect(status().isOk());
        }
        mockMvc.perform(get(demoData + "complete-tasks").param("userId", "1").param("processDefinitionKey", "demo").with(admin))
            .andExpect(status().isOk());
        // No demo instance finished, because each one was suspended first.
        postJson("/enterprise/historic-process-instances/query", "{\"processDefinitionKey\":\"demo\",\"finished\":true}", admin)
            .andExpect(jsonPath("$.total").value(0));
    }
}
