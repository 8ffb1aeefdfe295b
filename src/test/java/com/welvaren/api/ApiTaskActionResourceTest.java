/*
 * Covers two task-action flows. In the first, a process task goes to a candidate group; a member
 * finds it, claims it, adds a comment, a checklist item and variables, involves a colleague and
 * completes it, and the history then shows Review finished and Approve open. In the second, a
 * standalone task is created, its due date is set, and it is assigned, delegated, resolved,
 * inspected and deleted. Refusals with 400, 403, 404 and 409 are checked between the steps.
 */
package com.welvaren.api;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.hasItem;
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
import org.springframework.test.web.servlet.request.RequestPostProcessor;

class ApiTaskActionResourceTest extends AbstractApiTest {

    @Test
    void aCandidateGroupMemberClaimsWorksOnAndCompletesATask() throws Exception {
        Long tenantId = createTenant();
        RequestPostProcessor admin = as(createTenantAdmin(tenantId));
        String member = createUser(tenantId);
        String colleague = createUser(tenantId);
        Long groupId = id(postJson("/enterprise/admin/groups", "{\"name\":\"reviewers\",\"tenantId\":" + tenantId + "}", admin));
        postJson("/enterprise/admin/groups/" + groupId + "/members/" + userId(member), "", admin);
        // Replaces the fixed assignee and form of PROCESS_JSON's task with candidateGroups. The
        // task then has no owner until someone claims it.
        String process = PROCESS_JSON.replace("\"assignee\":\"${initiator}\",\"formKey\":\"FORM_ID\"", "\"candidateGroups\":\"reviewers\"");
        String instance = startProcess(deployProcess(createModel("claims", 0, process, admin), "claims", admin), "{\"amount\":5000}", admin);

        // The candidate query lists tasks open to the member's groups. Only this process has a
        // task for the reviewers group, so index 0 is that task.
        List<String> found = JsonPath.read(postJson("/enterprise/tasks/query", "{\"assignment\":\"candidate\"}", as(member))
            .andReturn().getResponse().getContentAsString(), "$.data[*].id");
        String task = found.get(0);
        // The colleague is not in reviewers, so the claim is refused. An unknown task id gives 404
        // rather than 403.
        mockMvc.perform(put("/enterprise/tasks/" + task + "/action/claim").with(as(colleague))).andExpect(status().isForbidden());
        mockMvc.perform(put("/enterprise/tasks/unknown/action/claim").with(as(member))).andExpect(status().isNotFound());
        // The same claim action works under the /rest prefix.
        mockMvc.perform(put("/rest/tasks/" + task + "/action/claim").with(as(member))).andExpect(status().isOk());
        postJson("/enterprise/tasks/" + task + "/comments", "{\"message\":\"Looks fine\"}", as(member));
        postJson("/enterprise/tasks/" + task + "/checklist", "{\"name\":\"Check receipts\"}", as(member));
        postJson("/enterprise/tasks/" + task + "/variables", "[{\"name\":\"note\",\"value\":\"ok\"}]", as(member));
        // The involve action takes an email. The string returned by createUser is used both as
        // that email and as the login passed to as.
        mockMvc.perform(put("/enterprise/tasks/" + task + "/action/involve").with(as(member)).contentType(MediaType.APPLICATION_JSON)
                .content("{\"email\":\"" + colleague + "\"}"))
            .andExpect(status().isOk());
        // Being involved puts the task in the colleague's involved query, but it does not grant
        // the right to complete it.
        postJson("/enterprise/tasks/query", "{\"assignment\":\"involved\"}", as(colleague)).andExpect(jsonPath("$.data[*].id", contains(task)));
        mockMvc.perform(put("/enterprise/tasks/" + task + "/action/complete").with(as(colleague))).andExpect(status().isForbidden());

        // The member holds the claim, so completion succeeds.
        mockMvc.perform(put("/enterprise/tasks/" + task + "/action/complete").with(as(member))).andExpect(status().isOk());
        // After completion, the instance's open historic task is Approve. The finished one is
        // Review, and it now carries a numeric duration.
        postJson("/enterprise/historic-tasks/query", "{\"processInstanceId\":\"" + instance + "\",\"finished\":false}", admin)
            .andExpect(jsonPath("$.data[*].name", contains("Approve")));
        postJson("/enterprise/historic-tasks/query", "{\"processInstanceId\":\"" + instance + "\",\"finished\":true}", admin)
            .andExpect(jsonPath("$.data[0].name").value("Review"))
            .andExpect(jsonPath("$.data[0].duration").isNumber());
        // Involvement also lets the colleague read the comment the member left.
        mockMvc.perform(get("/enterprise/tasks/" + task + "/comments").with(as(colleague))).andExpect(jsonPath("$.data[0].message").value("Looks fine"));
    }

    @Test
    void aStandaloneTaskIsUpdatedAssignedDelegatedAndResolved() throws Exception {
        Long tenantId = createTenant();
        String owner = createUser(tenantId);
        String assignee = createUser(tenantId);
        String delegate = createUser(tenantId);
        // Setting an id on create is refused with 400. The server assigns the id, which comes back
        // as a string in $.id.
        mockMvc.perform(post("/enterprise/tasks").with(as(owner)).contentType(MediaType.APPLICATION_JSON).content("{\"id\":\"1\",\"name\":\"x\"}"))
            .andExpect(status().isBadRequest());
        String task = JsonPath.read(postJson("/enterprise/tasks", "{\"name\":\"Call the customer\"}", as(owner))
            .andReturn().getResponse().getContentAsString(), "$.id");
        // A free-text due date is refused with 400. A UTC instant is echoed with milliseconds and
        // a +00:00 offset.
        mockMvc.perform(put("/enterprise/tasks/" + task).with(as(owner)).contentType(MediaType.APPLICATION_JSON).content("{\"dueDate\":\"tomorrow\"}"))
            .andExpect(status().isBadRequest());
        mockMvc.perform(put("/enterprise/tasks/" + task).with(as(owner)).contentType(MediaType.APPLICATION_JSON)
                .content("{\"dueDate\":\"2030-01-31T12:00:00Z\"}"))
            .andExpect(jsonPath("$.dueDate").value("2030-01-31T12:00:00.000+00:00"));

        // Assign identifies the user by email, while delegate identifies them by numeric user id.
        mockMvc.perform(put("/enterprise/tasks/" + task + "/action/assign").with(as(owner)).contentType(MediaType.APPLICATION_JSON)
                .content("{\"email\":\"" + assignee + "\"}"))
            .andExpect(jsonPath("$.assignee.email").value(assignee));
        mockMvc.perform(put("/enterprise/tasks/" + task + "/action/delegate").with(as(assignee)).contentType(MediaType.APPLICATION_JSON)
                .content("{\"userId\":" + userId(delegate) + "}"))
            .andExpect(status().isOk());
        // Delegation leaves the task PENDING. The delegate cannot complete it (409) and must
        // resolve it, which hands it back to the assignee.
        mockMvc.perform(get("/enterprise/tasks/" + task).with(as(delegate))).andExpect(jsonPath("$.delegationState").value("PENDING"));
        mockMvc.perform(put("/enterprise/tasks/" + task + "/action/complete").with(as(delegate))).andExpect(status().isConflict());
        mockMvc.perform(put("/enterprise/tasks/" + task + "/action/resolve").with(as(delegate))).andExpect(status().isOk());
        mockMvc.perform(get("/enterprise/tasks/" + task).with(as(assignee))).andExpect(jsonPath("$.assignee.email").value(assignee));
        // The owner link remains among the task's user identity links after assignment and
        // delegation.
        mockMvc.perform(get("/enterprise/tasks/" + task + "/identitylinks/users").with(as(assignee)))
            .andExpect(jsonPath("$[*].type", hasItem("owner")));
        mockMvc.perform(get("/enterprise/tasks/" + task + "/audit").with(as(assignee))).andExpect(jsonPath("$.assignee").value(assignee));
        // Another user of the same tenant may not delete the task, but the assignee may.
        mockMvc.perform(delete("/enterprise/tasks/" + task).with(as(createUser(tenantId)))).andExpect(status().isForbidden());
        mockMvc.perform(delete("/enterprise/tasks/" + task).with(as(assignee))).andExpect(status().isOk());
    }
}
