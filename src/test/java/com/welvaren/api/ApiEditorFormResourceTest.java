/*
 * Tests the form editor: saving a form as a new version and reading it back through the value,
 * list and history endpoints, and validating a form that breaks two field rules.
 */
package com.welvaren.api;

import static org.hamcrest.Matchers.contains;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.welvaren.AbstractApiTest;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

class ApiEditorFormResourceTest extends AbstractApiTest {

    @Test
    void savesAFormAsANewVersionAndReadsItBack() throws Exception {
        // The form starts with an empty fields list, which is what its history entry must still
        // hold after the save below.
        Long formId = createModel("Order form", 2, "{\"fields\":[]}", admin());
        // With newVersion true the save is expected to give version 2 and echo the new fields,
        // including the dropdown's options.
        mockMvc.perform(put("/enterprise/editor/form-models/" + formId).with(admin()).contentType(MediaType.APPLICATION_JSON)
                .content("{\"formRepresentation\":{\"name\":\"Order\",\"formDefinition\":{\"fields\":[{\"id\":\"item\",\"type\":\"text\",\"required\":true},"
                    + "{\"id\":\"size\",\"type\":\"dropdown\",\"options\":[{\"id\":\"s\",\"name\":\"Small\"}]}],"
                    + "\"outcomes\":[{\"id\":\"order\",\"name\":\"Order\"}]}},\"newVersion\":true}"))
            .andExpect(jsonPath("$.version").value(2))
            .andExpect(jsonPath("$.formDefinition.fields[1].options[0].name").value("Small"));
        mockMvc.perform(get("/enterprise/editor/form-models/values").param("formId", formId.toString()).with(admin()))
            .andExpect(jsonPath("$[0].name").value("Order"))
            .andExpect(jsonPath("$[0].formDefinition.outcomes[0].id").value("order"));
        // The /rest path lists the same form, and this form is expected first in the list.
        mockMvc.perform(get("/rest/editor/form-models").with(admin())).andExpect(jsonPath("$.data[0].id").value(formId));
        // The first history entry holds the earlier version, so its definition still has no
        // fields.
        Long historyId = id(mockMvc.perform(get("/enterprise/models/" + formId + "/history").with(admin())), "$.data[0].id");
        mockMvc.perform(get("/enterprise/editor/form-models/" + formId + "/history/" + historyId).with(admin()))
            .andExpect(jsonPath("$.formDefinition.fields").isEmpty());
    }

    @Test
    void findsFieldsSharingAnIdAndOptionFieldsWithoutOptions() throws Exception {
        Long formId = createModel("Broken form", 2, "{\"fields\":[]}", admin());
        // Two fields share the id a, and dropdown a has no options; dropdown b has a restUrl
        // instead, so only two problems are expected, in this order.
        mockMvc.perform(put("/enterprise/editor/form-models/" + formId + "/validate").with(admin()).contentType(MediaType.APPLICATION_JSON)
                .content("{\"formRepresentation\":{\"formDefinition\":{\"fields\":[{\"id\":\"a\",\"type\":\"text\"},{\"id\":\"a\",\"type\":\"dropdown\"},"
                    + "{\"id\":\"b\",\"type\":\"dropdown\",\"restUrl\":\"http://options\"}]}}}"))
            .andExpect(jsonPath("$[*].problem", contains("Two fields have the id a", "The field has no options")));
    }
}
