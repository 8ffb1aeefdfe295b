/*
 * Tests task variable scopes on the first task of a freshly started process. A local and a global
 * variable are created together, a duplicate local name is refused, and scopes are read, updated
 * and deleted. It then reorders checklist items and lists the instance's comments newest first.
 */
package com.welvaren.api;

import static org.hamcrest.Matchers.contains;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.welvaren.AbstractApiTest;
import com.jayway.jsonpath.JsonPath;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

class ApiTaskVariablesResourceTest extends AbstractApiTest {

    @Test
    void localAndGlobalVariablesOfATaskAndItsChecklistOrder() throws Exception {
        String instance = startProcess(deployProcess(createProcessModel("taskVariables", admin()), "taskVariables", admin()), "{\"amount\":5}", admin());
        List<String> tasks = JsonPath.read(postJson("/enterprise/tasks/query", "{\"processInstanceId\":\"" + instance + "\"}", admin())
            .andReturn().getResponse().getContentAsString(), "$.data[*].id");
        String variables = "/enterprise/tasks/" + tasks.get(0) + "/variables";
        // A variable without a scope is local to the task. scope global puts region on the process
        // instance, where the instance variables endpoint finds it.
        postJson(variables, "[{\"name\":\"note\",\"value\":\"first\"},{\"name\":\"region\",\"value\":\"north\",\"scope\":\"global\"}]", admin());
        // Creating note again conflicts with 409, because a local variable of that name already
        // exists.
        mockMvc.perform(post(variables).with(admin()).contentType(MediaType.APPLICATION_JSON).content("[{\"name\":\"note\",\"value\":\"x\"}]"))
            .andExpect(status().isConflict());
        // The local scope lists note only, because region lives on the instance.
        mockMvc.perform(get(variables).param("scope", "local").with(admin())).andExpect(jsonPath("$[*].name", contains("note")));
        mockMvc.perform(get("/enterprise/process-instances/" + instance + "/variables/region").with(admin())).andExpect(jsonPath("$.value").value("north"));
        // Updating note keeps its local scope.
        mockMvc.perform(put(variables + "/note").with(admin()).contentType(MediaType.APPLICATION_JSON).content("{\"value\":\"second\"}"))
            .andExpect(jsonPath("$.scope").value("local"));
        // Deleting region through the task is refused with 400, since it is global. Deleting the
        // whole collection gives 204, after which the local note is gone.
        mockMvc.perform(delete(variables + "/region").with(admin())).andExpect(status().isBadRequest());
        mockMvc.perform(delete(variables).with(admin())).andExpect(status().isNoContent());
        mockMvc.perform(get(variables + "/note").param("scope", "local").with(admin())).andExpect(status().isNotFound());

        String checklist = "/rest/tasks/" + tasks.get(0) + "/checklist";
        String first = JsonPath.read(postJson(checklist, "{\"name\":\"First\"}", admin()).andReturn().getResponse().getContentAsString(), "$.id");
        String second = JsonPath.read(postJson(checklist, "{\"name\":\"Second\"}", admin()).andReturn().getResponse().getContentAsString(), "$.id");
        // order lists the item ids in their new order. Reading back through the enterprise prefix
        // shows Second before First.
        mockMvc.perform(put(checklist).with(admin()).contentType(MediaType.APPLICATION_JSON).content("{\"order\":[\"" + second + "\",\"" + first + "\"]}"))
            .andExpect(status().isOk());
        mockMvc.perform(get("/enterprise/tasks/" + tasks.get(0) + "/checklist").with(admin())).andExpect(jsonPath("$.data[*].name", contains("Second", "First")));
        postJson("/enterprise/process-instances/" + instance + "/comments", "{\"message\":\"old\"}", admin());
        postJson("/enterprise/process-instances/" + instance + "/comments", "{\"message\":\"new\"}", admin());
        // latestFirst=true returns comments in reverse order of creation.
        mockMvc.perform(get("/enterprise/process-instances/" + instance + "/comments").param("latestFirst", "true").with(admin()))
            .andExpect(jsonPath("$.data[*].message", contains("new", "old")));
    }
}
