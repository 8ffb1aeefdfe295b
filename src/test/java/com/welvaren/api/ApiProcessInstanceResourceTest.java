/*
 * Runs a deployed process end to end: deploying it as an app, starting instances whose variables
 * pick a gateway branch, reading the audit log, PDF audit and diagram, and managing the variables
 * and identity links of a running instance. GATEWAY_PROCESS is shared with
 * ApiProcessInstanceQueryResourceTest and fixes the coordinates the diagram check probes.
 * Instances started with an amount above 1000 wait at Approve, and the variable and link tests
 * rely on that to keep their instance running.
 */
package com.welvaren.api;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.not;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.welvaren.AbstractApiTest;

import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

class ApiProcessInstanceResourceTest extends AbstractApiTest {

    /** Start, then a gateway: more than 1000 goes to an approval, the rest ends. */
    static final String GATEWAY_PROCESS = "{\"elements\":[{\"id\":\"start\",\"type\":\"StartEvent\",\"x\":0,\"y\":0,\"width\":30,\"height\":30},"
            + "{\"id\":\"gateway\",\"type\":\"ExclusiveGateway\",\"x\":60,\"y\":0,\"width\":40,\"height\":40},"
            + "{\"id\":\"approve\",\"type\":\"UserTask\",\"name\":\"Approve\",\"assignee\":\"${initiator}\",\"x\":150,\"y\":0,\"width\":100,\"height\":80},"
            + "{\"id\":\"end\",\"type\":\"EndEvent\",\"x\":300,\"y\":0,\"width\":30,\"height\":30},"
            + "{\"id\":\"f1\",\"type\":\"SequenceFlow\",\"sourceRef\":\"start\",\"targetRef\":\"gateway\"},"
            + "{\"id\":\"big\",\"type\":\"SequenceFlow\",\"sourceRef\":\"gateway\",\"targetRef\":\"approve\",\"conditionExpression\":\"${amount > 1000}\"},"
            + "{\"id\":\"small\",\"type\":\"SequenceFlow\",\"sourceRef\":\"gateway\",\"targetRef\":\"end\",\"conditionExpression\":\"${amount <= 1000}\"},"
            + "{\"id\":\"f2\",\"type\":\"SequenceFlow\",\"sourceRef\":\"approve\",\"targetRef\":\"end\"}]}";

    @Test
    void deploysAnAppAndEachStartedProcessTakesTheBranchItsVariablesPick() throws Exception {
        Long tenantId = createTenant();
        String admin = createTenantAdmin(tenantId);
        // deployProcess returns the definition id, and the test expects the app to be listed as
        // "App gateways".
        String definitionId = deployProcess(createModel("gateways", 0, GATEWAY_PROCESS, as(admin)), "gateways", as(admin));
        mockMvc.perform(get("/enterprise/runtime-app-definitions").with(as(admin))).andExpect(jsonPath("$.data[*].name", contains("App gateways")));
        mockMvc.perform(get("/rest/process-definition/" + definitionId).with(as(admin))).andExpect(jsonPath("$.version").value(1));

        // 5000 takes the big flow to Approve and keeps running; 50 takes the small flow straight
        // to the end, so its instance reports an end.
        String big = startProcess(definitionId, "{\"amount\":5000}", as(admin));
        String small = startProcess(definitionId, "{\"amount\":50}", as(admin));
        // The big instance's audit log stops at approve, assigned to the starter through
        // ${initiator}, and has no end time yet.
        mockMvc.perform(get("/enterprise/process-instances/" + big + "/audit-log").with(as(admin)))
            .andExpect(jsonPath("$.entries[*].activityId", contains("start", "gateway", "approve")))
            .andExpect(jsonPath("$.entries[2].taskAssignee").value(admin))
            .andExpect(jsonPath("$.processInstanceEndTime").doesNotExist());
        mockMvc.perform(get("/rest/process-instances/" + small).with(as(admin))).andExpect(jsonPath("$.ended").exists());
        // Starting with empty values, so with no amount for the gateway conditions, is refused.
        mockMvc.perform(post("/enterprise/process-instances").with(as(admin)).contentType(MediaType.APPLICATION_JSON)
                .content("{\"processDefinitionId\":\"" + definitionId + "\",\"values\":{}}"))
            .andExpect(status().isBadRequest());

        // The PDF audit numbers the activities in order, so Approve is entry 3 and is shown with
        // its type.
        byte[] pdf = mockMvc.perform(get("/rest/process-instances/" + big + "/audit").with(as(admin)))
            .andExpect(content().contentType("application/pdf")).andReturn().getResponse().getContentAsByteArray();
        try (PDDocument document = PDDocument.load(pdf)) {
            assertTrue(new PDFTextStripper().getText(document).contains("3. Approve (userTask)"));
        }
        byte[] png = mockMvc.perform(get("/enterprise/process-instances/" + big + "/diagram").with(as(admin)))
            .andReturn().getResponse().getContentAsByteArray();
        // Approve sits at x 150, y 0 and is 80 high; with the 20-pixel margin, pixel (170, 60)
        // lies on its left edge and must be opaque red because the task is active.
        assertEquals(0xFFFF0000, ImageIO.read(new ByteArrayInputStream(png)).getRGB(20 + 150, 20 + 40), "the active task is outlined in red");
        // A user of another tenant gets 404 for the diagram rather than 403.
        mockMvc.perform(get("/enterprise/process-instances/" + big + "/diagram").with(as(createUser(createTenant()))))
            .andExpect(status().isNotFound());
    }

    @Test
    void variablesAndIdentityLinksOfARunningInstance() throws Exception {
        String definitionId = deployProcess(createModel("variables", 0, GATEWAY_PROCESS, admin()), "variables", admin());
        String instance = startProcess(definitionId, "{\"amount\":5000}", admin());
        String variables = "/enterprise/process-instances/" + instance + "/variables";
        // PUT creates or replaces the listed variables and returns them with their types, count as
        // long.
        mockMvc.perform(put(variables).with(admin()).contentType(MediaType.APPLICATION_JSON)
                .content("[{\"name\":\"due\",\"type\":\"date\",\"value\":\"2026-12-31T00:00:00Z\"},{\"name\":\"count\",\"type\":\"long\",\"value\":\"7\"}]"))
            .andExpect(jsonPath("$[1].type").value("long"));
        // POST on an existing name conflicts, here amount, which was set at start.
        mockMvc.perform(post(variables).with(admin()).contentType(MediaType.APPLICATION_JSON).content("[{\"name\":\"amount\",\"value\":1}]"))
            .andExpect(status().isConflict());
        // A value that is not a number is refused for type integer.
        mockMvc.perform(put(variables + "/count").with(admin()).contentType(MediaType.APPLICATION_JSON).content("{\"type\":\"integer\",\"value\":\"x\"}"))
            .andExpect(status().isBadRequest());
        mockMvc.perform(delete(variables + "/due").with(admin())).andExpect(status().isNoContent());
        mockMvc.perform(get(variables + "/due").with(admin())).andExpect(status().isNotFound());
        // The historic variables are amount and initiator from the start plus count; the deleted
        // due no longer appears.
        mockMvc.perform(get("/enterprise/process-instances/" + instance + "/historic-variables").with(admin()))
            .andExpect(jsonPath("$[*].id", contains("amount", "initiator", "count")));

        String links = "/enterprise/process-instances/" + instance + "/identitylinks";
        String colleague = createUser(1L);
        // Before being linked, the colleague cannot see the instance and gets 404.
        mockMvc.perform(get("/rest/process-instances/" + instance).with(as(colleague))).andExpect(status().isNotFound());
        mockMvc.perform(post(links).with(admin()).contentType(MediaType.APPLICATION_JSON)
                .content("{\"user\":\"" + userId(colleague) + "\",\"type\":\"participant\"}"))
            .andExpect(status().isCreated());
        // Once linked as participant, the colleague can read that link but still may not suspend
        // the instance.
        mockMvc.perform(get(links + "/users/" + userId(colleague) + "/participant").with(as(colleague))).andExpect(jsonPath("$.type").value("participant"));
        mockMvc.perform(put("/enterprise/process-instances/" + instance + "/suspend").with(as(colleague))).andExpect(status().isForbidden());
        mockMvc.perform(delete(links + "/users/" + userId(colleague) + "/participant").with(admin())).andExpect(status().isNoContent());
        // After the link is removed, the colleague's id, compared as a string, is absent from the
        // instance's user links.
        mockMvc.perform(get(links + "/users").with(admin())).andExpect(jsonPath("$[*].user", not(hasItem(userId(colleague).toString()))));
    }
}
