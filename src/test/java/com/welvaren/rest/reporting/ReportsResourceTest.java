/*
 * Tests a tenant's reporting endpoints: listing generators, creating default reports, running
 * reports with parameters, saving parameters, CSV export, renaming, deleting and uploading report
 * definitions. The history helper builds the data in a fresh tenant and stores the deployed
 * definition id in the definitionId field. It must therefore run before any request that uses that
 * field. The report helper creates the default reports and looks one up by its generator id. The
 * expected counts follow from history: three instances, only the first of which has completed a
 * task.
 */
package com.welvaren.rest.reporting;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.startsWith;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.jayway.jsonpath.JsonPath;
import com.welvaren.AbstractApiTest;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.RequestPostProcessor;

/**
 * Reports of a tenant's history: three instances of a process, one of them past its first task.
 */
class ReportsResourceTest extends AbstractApiTest {

    /**
     * Set by history and read by the report tests to filter on, or compare with, the deployed
     * definition.
     */
    private String definitionId;

    /** Makes the history in a new tenant; returns its administrator, who runs the reports. */
    private RequestPostProcessor history() throws Exception {
        // A new tenant is created for each call, so every test's reports count only its own three
        // instances.
        RequestPostProcessor user = as(createUserWithCapability(createTenant(), "tenant-mgmt"));
        definitionId = deployProcess(createProcessModel("reporting", user), "reporting", user);
        // Three instances with the same variables give the totals of 3 that the reports check.
        List<String> instances = List.of(startProcess(definitionId, "{\"amount\":5}", user), startProcess(definitionId, "{\"amount\":5}", user),
            startProcess(definitionId, "{\"amount\":5}", user));
        // Only the first instance's tasks are queried, and the first task id is taken.
        String task = JsonPath.<List<String>>read(postJson("/enterprise/tasks/query", "{\"processInstanceId\":\"" + instances.get(0) + "\"}", user)
            .andReturn().getResponse().getContentAsString(), "$.data[*].id").get(0);
        // Completing this one task gives the split the task report checks: Review 3 total, 2
        // active, 1 completed.
        mockMvc.perform(put("/enterprise/tasks/" + task + "/action/complete").with(user)).andExpect(status().isOk());
        return user;
    }

    private Long report(String generatorId, RequestPostProcessor user) throws Exception {
        // Posting default reports again does not add copies, as
        // generatorsAndDefaultReportsAreListed shows, so this helper can run in any test.
        mockMvc.perform(post("/rest/reporting/default-reports").with(user)).andExpect(status().isOk());
        // The filter keeps only reports of the given generator; JsonPath returns the ids as
        // Integer, so the first one is widened to Long.
        List<Integer> ids = JsonPath.read(mockMvc.perform(get("/rest/reporting/reports").with(user)).andReturn().getResponse().getContentAsString(),
            "$[?(@.generatorId == '" + generatorId + "')].id");
        return ids.get(0).longValue();
    }

    @Test
    void generatorsAndDefaultReportsAreListed() throws Exception {
        RequestPostProcessor user = as(createUser(createTenant()));
        // The generator list holds exactly these two ids, in this order.
        mockMvc.perform(get("/rest/reporting/generators").with(user)).andExpect(jsonPath("$[*].id", contains("process-overview", "task-overview")));
        mockMvc.perform(post("/rest/reporting/default-reports").with(user)).andExpect(status().isOk());
        // The second call adds nothing: the listing below shows one report per default generator
        // plus the extra task overview.
        mockMvc.perform(post("/rest/reporting/default-reports").with(user)).andExpect(status().isOk());
        mockMvc.perform(post("/rest/reporting/generators/task-overview").with(user)).andExpect(status().isOk());
        // An unknown generator id gives 404.
        mockMvc.perform(post("/rest/reporting/generators/sales").with(user)).andExpect(status().isNotFound());
        mockMvc.perform(get("/rest/reporting/reports").with(user)).andExpect(jsonPath("$[*].generatorId", contains("process-overview", "task-overview",
            "task-overview")));
        // Deleting the collection removes the extra report but keeps the two default ones.
        mockMvc.perform(delete("/rest/reporting/reports").with(user)).andExpect(status().isOk());
        mockMvc.perform(get("/rest/reporting/reports").with(user)).andExpect(jsonPath("$[*].generatorId", contains("process-overview", "task-overview")));
    }

    @Test
    void aProcessOverviewCountsTheHistory() throws Exception {
        RequestPostProcessor user = history();
        Long reportId = report("process-overview", user);
        mockMvc.perform(get("/rest/reporting/report-params/" + reportId).with(user)).andExpect(jsonPath("$.parameters[*].id", hasItem("status")));
        // Filtered by the deployed definition, element 0 counts 3 instances, element 1 splits them
        // 2 and 1, and element 2's first row has 3 in its second cell.
        mockMvc.perform(post("/rest/reporting/report-params/" + reportId).with(user).contentType(MediaType.APPLICATION_JSON)
            .content("{\"processDefinitionId\":\"" + definitionId + "\"}"))
            .andExpect(jsonPath("$.elements[0].value", is(3)))
            .andExpect(jsonPath("$.elements[1].values[*].y", contains(2, 1)))
            .andExpect(jsonPath("$.elements[2].rows[0][1]", is(3)));
        // Filtering on status complete leaves a count of 1.
        mockMvc.perform(post("/rest/reporting/report-params/" + reportId).with(user).contentType(MediaType.APPLICATION_JSON)
            .content("{\"status\":\"complete\"}")).andExpect(jsonPath("$.elements[0].value", is(1)));
        // A start date far in the future excludes every instance, giving 0.
        mockMvc.perform(post("/rest/reporting/report-params/" + reportId).with(user).contentType(MediaType.APPLICATION_JSON)
            .content("{\"startDate\":\"2999-01-01\"}")).andExpect(jsonPath("$.elements[0].value", is(0)));
        // A start date that is not a date gives 400 instead of an empty result.
        mockMvc.perform(post("/rest/reporting/report-params/" + reportId).with(user).contentType(MediaType.APPLICATION_JSON)
            .content("{\"startDate\":\"yesterday\"}")).andExpect(status().isBadRequest());
        // A user of another tenant gets 404 for this report.
        mockMvc.perform(get("/rest/reporting/report-params/" + reportId).with(as(createUser(createTenant())))).andExpect(status().isNotFound());
    }

    @Test
    void aTaskOverviewIsSavedExportedRenamedAndDeleted() throws Exception {
        RequestPostProcessor user = history();
        Long reportId = report("task-overview", user);
        // The task names of the definition come back as Approve, then Review.
        mockMvc.perform(get("/rest/reporting/report-params/" + reportId + "/tasks").param("processDefinitionId", definitionId).with(user))
            .andExpect(jsonPath("$", contains("Approve", "Review")));
        // Posting to the report itself saves the parameter values, as the GET below shows.
        mockMvc.perform(post("/rest/reporting/reports/" + reportId).with(user).contentType(MediaType.APPLICATION_JSON)
            .content("{\"processDefinitionId\":\"" + definitionId + "\",\"status\":\"all\"}")).andExpect(status().isOk());
        mockMvc.perform(get("/rest/reporting/report-params/" + reportId).with(user))
            .andExpect(jsonPath("$.parameters[?(@.id == 'processDefinitionId')].value", contains(definitionId)));
        // The first four cells of element 1's first row are the task name, total, active and
        // completed counts.
        mockMvc.perform(post("/rest/reporting/report-params/" + reportId).with(user).contentType(MediaType.APPLICATION_JSON).content("{}"))
            .andExpect(jsonPath("$.elements[1].rows[0][0:4]", contains("Review", 3, 2, 1)));
        // The CSV uses CRLF line ends; the check stops after the counts, leaving the duration
        // columns unchecked.
        mockMvc.perform(post("/rest/reporting/reports/" + reportId + "/export-to-csv").with(user).contentType(MediaType.APPLICATION_JSON)
            .content("{\"taskName\":\"Review\"}")).andExpect(content().contentType("text/csv;charset=utf-8"))
            .andExpect(content().string(startsWith("Tasks by name\r\nTask,Total,Active,Completed,Average duration (ms),Shortest (ms),Longest (ms)\r\nReview,3,2,1,")));
        mockMvc.perform(put("/rest/reporting/reports/" + reportId).with(user).contentType(MediaType.APPLICATION_JSON).content("{\"name\":\"Reviews\"}"))
            .andExpect(status().isOk());
        // The report listing is filtered by id to read the new name.
        mockMvc.perform(get("/rest/reporting/reports").with(user)).andExpect(jsonPath("$[?(@.id == " + reportId + ")].name", contains("Reviews")));
        mockMvc.perform(delete("/rest/reporting/reports/" + reportId).with(user)).andExpect(status().isOk());
        // Once the report is deleted, its parameters give 404.
        mockMvc.perform(get("/rest/reporting/report-params/" + reportId).with(user)).andExpect(status().isNotFound());
    }

    @Test
    void aReportDefinitionIsUploadedAndTheProcessDefinitionsListed() throws Exception {
        RequestPostProcessor user = history();
        // A JSON definition naming a known generator and presetting a task parameter creates a
        // report with the given name.
        mockMvc.perform(multipart("/rest/reporting/report-definitions").file(new MockMultipartFile("file", "late.json", "application/json",
            "{\"name\":\"Late reviews\",\"generator\":\"task-overview\",\"parameters\":[{\"id\":\"taskName\",\"type\":\"task\",\"value\":\"Review\"}]}"
                .getBytes())).with(user)).andExpect(jsonPath("$.name", is("Late reviews")));
        // A file that is not JSON is rejected with 400.
        mockMvc.perform(multipart("/rest/reporting/report-definitions").file(new MockMultipartFile("file", "late.txt", "text/plain", "x".getBytes()))
            .with(user)).andExpect(status().isBadRequest());
        // A definition whose generator is unknown is also rejected with 400.
        mockMvc.perform(multipart("/rest/reporting/report-definitions").file(new MockMultipartFile("file", "bad.json", "application/json",
            "{\"name\":\"Bad\",\"generator\":\"sales\"}".getBytes())).with(user)).andExpect(status().isBadRequest());
        // The tenant's process definitions hold only the one that history deployed.
        mockMvc.perform(get("/rest/reporting/process-definitions").with(user)).andExpect(jsonPath("$[*].id", contains(definitionId)));
    }
}
