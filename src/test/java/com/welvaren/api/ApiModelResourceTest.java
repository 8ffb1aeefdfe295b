/*
 * Exercises the model editor API: creating, listing and filtering models, saving versions and
 * reading their history, BPMN export and import, validation, thumbnails and comments. Models are
 * made with the inherited createModel and createProcessModel helpers, and PROCESS_JSON, also
 * inherited, contains the name Review that the version tests replace and the image test looks for.
 * The checks on history, exported XML and thumbnail pixels all depend on the shape and coordinates
 * of that process.
 */
package com.welvaren.api;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasItem;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.welvaren.AbstractApiTest;

import java.io.ByteArrayInputStream;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.RequestPostProcessor;

class ApiModelResourceTest extends AbstractApiTest {

    @Test
    void createsListsAndFiltersModels() throws Exception {
        // A user holding the access-editor capability in a fresh tenant may use the model
        // endpoints; a plain user of another tenant is refused with 403 at the end of this test.
        RequestPostProcessor modeller = as(createUserWithCapability(createTenant(), "access-editor"));
        createProcessModel("expense", modeller);
        // This model is of type 0 with no elements; the modelType=2 query below is expected to
        // find "Expense form", which only createProcessModel("expense") can have produced in this
        // tenant.
        createModel("holiday", 0, "{\"elements\":[]}", modeller);
        // nameAsc orders by name, so expense precedes holiday; the filter "HOLI" finds holiday
        // whatever the case.
        mockMvc.perform(get("/enterprise/models").param("sort", "nameAsc").with(modeller))
            .andExpect(jsonPath("$.data[*].name").value(contains("expense", "holiday")));
        mockMvc.perform(get("/enterprise/models").param("filter", "HOLI").with(modeller)).andExpect(jsonPath("$.total").value(1));
        mockMvc.perform(get("/enterprise/models").param("modelType", "2").with(modeller))
            .andExpect(jsonPath("$.data[0].name").value("Expense form"));
        mockMvc.perform(get("/enterprise/models").with(as(createUser(createTenant())))).andExpect(status().isForbidden());
    }

    @Test
    void savingANewVersionKeepsTheOldOneInTheHistory() throws Exception {
        // The model starts at version 1; saving with newversion "true" raises it to 2 and keeps
        // version 1 in the history.
        Long modelId = createProcessModel("versions", admin());
        postJson("/enterprise/models/" + modelId + "/editor/json", objectMapper.writeValueAsString(
                Map.of("json", PROCESS_JSON.replace("Review", "Check"), "newversion", "true", "comment", "renamed")), admin())
            .andExpect(jsonPath("$.version").value(2));
        // A form-encoded save without newversion overwrites the current version, since the
        // read-back shows Inspect while the history still lists only versions 2 and 1.
        mockMvc.perform(post("/enterprise/models/" + modelId + "/editor/json").with(admin()).contentType(MediaType.APPLICATION_FORM_URLENCODED)
                .param("json", PROCESS_JSON.replace("Review", "Inspect"))).andExpect(status().isOk());
        mockMvc.perform(get("/enterprise/models/" + modelId + "/editor/json").with(admin()))
            .andExpect(jsonPath("$.elements[1].name").value("Inspect"));

        // With includeLatestVersion the history lists newest first, so index 1 is version 1, whose
        // BPMN still carries the original Review name.
        Long historyId = id(mockMvc.perform(get("/enterprise/models/" + modelId + "/history").param("includeLatestVersion", "true").with(admin()))
            .andExpect(jsonPath("$.data[*].version").value(contains(2, 1))), "$.data[1].id");
        mockMvc.perform(get("/enterprise/models/" + modelId + "/history/" + historyId + "/bpmn20").with(admin()))
            .andExpect(content().string(containsString("name=\"Review\"")));
        // A history entry is found only under its own model; pairing it with a different model id
        // gives 404.
        mockMvc.perform(get("/enterprise/models/" + (modelId - 1) + "/history/" + historyId).with(admin())).andExpect(status().isNotFound());
    }

    @Test
    void exportsBpmnThatImportsBackToTheSameProcess() throws Exception {
        Long modelId = createProcessModel("roundTrip", admin());
        // The export escapes the > in the condition as &gt; and writes each element's bounds, here
        // the 100 by 80 box at x 110, y 90.
        String xml = mockMvc.perform(get("/enterprise/models/" + modelId + "/bpmn20").with(admin()))
            .andExpect(content().string(containsString("<conditionExpression xsi:type=\"tFormalExpression\">${amount &gt; 1000}")))
            .andExpect(content().string(containsString("<omgdc:Bounds height=\"80\" width=\"100\" x=\"110\" y=\"90\"/>")))
            .andReturn().getResponse().getContentAsString();

        // Importing the exported XML creates a model with the same key, and re-exporting that
        // model must yield exactly the same text.
        Long importedId = id(mockMvc.perform(multipart("/enterprise/process-models/import")
                .file(new MockMultipartFile("file", "roundTrip.bpmn20.xml", "text/xml", xml.getBytes())).with(admin()))
            .andExpect(jsonPath("$.key").value("roundTrip")));
        assertEquals(xml, mockMvc.perform(get("/enterprise/models/" + importedId + "/bpmn20").with(admin()))
            .andReturn().getResponse().getContentAsString());

        // The same XML sent under a .json name and a text/plain type is refused.
        mockMvc.perform(multipart("/enterprise/process-models/import").file(new MockMultipartFile("file", "process.json", "text/plain", xml.getBytes()))
                .with(admin()))
            .andExpect(status().isBadRequest());
        // A new version from XML that is not a process is refused.
        mockMvc.perform(multipart("/enterprise/models/" + modelId + "/newversion").file(new MockMultipartFile("file", "x.bpmn", "text/xml", "<x/>".getBytes()))
                .with(admin()))
            .andExpect(status().isBadRequest());
    }

    @Test
    void reportsWhatKeepsAProcessFromRunning() throws Exception {
        Long modelId = createProcessModel("valid", admin());
        // Without a json parameter the validation reports no problems for this model.
        mockMvc.perform(post("/enterprise/models/" + modelId + "/editor/validate").with(admin()).contentType(MediaType.APPLICATION_FORM_URLENCODED))
            .andExpect(jsonPath("$").isEmpty());
        // The posted graph has no start event, a flow to the missing element "nowhere", two flows
        // out of the gateway without conditions, and elements that no start reaches; each fault is
        // expected as its own message.
        mockMvc.perform(post("/enterprise/models/" + modelId + "/editor/validate").with(admin()).contentType(MediaType.APPLICATION_FORM_URLENCODED)
                .param("json", "{\"elements\":[{\"id\":\"gw\",\"type\":\"ExclusiveGateway\"},{\"id\":\"a\",\"type\":\"EndEvent\"},{\"id\":\"b\",\"type\":\"EndEvent\"},"
                    + "{\"id\":\"f1\",\"type\":\"SequenceFlow\",\"sourceRef\":\"gw\",\"targetRef\":\"a\"},"
                    + "{\"id\":\"f2\",\"type\":\"SequenceFlow\",\"sourceRef\":\"gw\",\"targetRef\":\"nowhere\"}]}"))
            .andExpect(jsonPath("$[*].problem", hasItem("The process has no start event")))
            .andExpect(jsonPath("$[*].problem", hasItem("The flow leads nowhere")))
            .andExpect(jsonPath("$[*].problem", hasItem("Each flow out of this gateway needs a condition, but for its default flow")))
            .andExpect(jsonPath("$[*].problem", hasItem("This element cannot be reached")));
    }

    @Test
    void drawsAThumbnailOfTheShapes() throws Exception {
        Long modelId = createProcessModel("thumbnail", admin());
        // The thumbnail is a PNG whose expected width is 530 plus 40, a 20-pixel margin on each
        // side; that same 20 shifts each shape, so the Review box's left edge at x 110, y 130
        // lands at pixel (130, 150), which must not be white (-1).
        byte[] png = mockMvc.perform(get("/enterprise/models/" + modelId + "/thumbnail").with(admin()))
            .andExpect(content().contentType(MediaType.IMAGE_PNG)).andReturn().getResponse().getContentAsByteArray();
        var image = ImageIO.read(new ByteArrayInputStream(png));
        assertEquals(530 + 40, image.getWidth());
        assertTrue(image.getRGB(20 + 110, 20 + 130) != -1, "the border of the Review box is drawn");
    }

    @Test
    void commentsComeNewestFirstOnRequest() throws Exception {
        Long modelId = createProcessModel("comments", admin());
        // Two comments are posted in order, and latestFirst=true returns them reversed.
        postJson("/rest/models/" + modelId + "/comments", "{\"message\":\"first\"}", admin());
        postJson("/rest/models/" + modelId + "/comments", "{\"message\":\"second\"}", admin());
        mockMvc.perform(get("/rest/models/" + modelId + "/comments").param("latestFirst", "true").with(admin()))
            .andExpect(jsonPath("$.data[*].message").value(contains("second", "first")));
        // A comment without a message is refused.
        mockMvc.perform(post("/rest/models/" + modelId + "/comments").with(admin()).contentType(MediaType.APPLICATION_JSON).content("{}"))
            .andExpect(status().isBadRequest());
    }
}
