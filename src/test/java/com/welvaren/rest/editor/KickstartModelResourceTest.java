/*
 * Checks the step-model endpoints as admin: saving steps as a new version, listing the forms the
 * steps use, turning the steps into BPMN, and reading an earlier version back. The step model and
 * its form are made with createModel, and later calls use their ids.
 */
package com.welvaren.rest.editor;

import static org.hamcrest.Matchers.containsString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.welvaren.AbstractApiTest;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

class KickstartModelResourceTest extends AbstractApiTest {

    @Test
    void aStepModelsStepsMakeItsProcessAndListItsForms() throws Exception {
        Long formId = createModel("Step form", 2, "{\"fields\":[{\"id\":\"reason\",\"name\":\"Reason\",\"type\":\"text\"}]}", admin());
        Long modelId = createModel("steps", 1, "{\"steps\":[]}", admin());
        // newVersion true makes this save the model's version 2.
        mockMvc.perform(put("/rest/kickstart-models/" + modelId).with(admin()).contentType(MediaType.APPLICATION_JSON)
                .content("{\"json\":{\"steps\":[{\"id\":\"fill\",\"name\":\"Fill in\",\"formId\":" + formId + "},"
                    + "{\"id\":\"check\",\"name\":\"Check\",\"candidateGroups\":\"sales\"}]},\"newVersion\":true}"))
            .andExpect(jsonPath("$.version").value(2));

        mockMvc.perform(get("/rest/kickstart-models/" + modelId).with(admin())).andExpect(jsonPath("$.json.steps[1].name").value("Check"));
        // Only the first step refers to a form, so the list holds that one form. Excluding its id
        // leaves the list empty.
        mockMvc.perform(get("/rest/kickstart-models/" + modelId + "/forms").with(admin()))
            .andExpect(jsonPath("$[0].fields[0].id").value("reason"));
        mockMvc.perform(get("/rest/kickstart-models/" + modelId + "/forms").param("excludeFormId", formId.toString()).with(admin()))
            .andExpect(jsonPath("$").isEmpty());
        // Consecutive steps are joined by a flow whose id is source-target, and a step's form id
        // becomes its formKey.
        mockMvc.perform(get("/enterprise/models/" + modelId + "/bpmn20").with(admin()))
            .andExpect(content().string(containsString("<sequenceFlow id=\"fill-check\" sourceRef=\"fill\" targetRef=\"check\"/>")))
            .andExpect(content().string(containsString("activiti:formKey=\"" + formId + "\" id=\"fill\"")));
        // The first history entry is the version from createModel, whose steps were empty.
        Long historyId = id(mockMvc.perform(get("/enterprise/models/" + modelId + "/history").with(admin())), "$.data[0].id");
        mockMvc.perform(get("/rest/kickstart-models/" + modelId + "/history/" + historyId).with(admin()))
            .andExpect(jsonPath("$.json.steps").isEmpty());
        // The id of the form model is not a step model, so it answers 404.
        mockMvc.perform(get("/rest/kickstart-models/" + formId).with(admin())).andExpect(status().isNotFound());
    }
}
