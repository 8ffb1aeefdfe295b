/*
 * Tests the decision table editor endpoints by saving a table, finding it by a description filter,
 * exporting it and importing the export as a new table, then validating a table whose rules are
 * broken on purpose. Both tests start from the shared DEFINITION, and the validation test edits a
 * copy of its text before sending it.
 */
package com.welvaren.api;

import static org.hamcrest.Matchers.contains;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.welvaren.AbstractApiTest;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;

class ApiEditorDecisionTableResourceTest extends AbstractApiTest {

    /**
     * A FIRST hit policy table with one number input bound to amount and one string output bound
     * to risk; the first rule yields 'high' for amounts over 1000 and the second, whose input is a
     * dash, yields 'low'.
     */
    static final String DEFINITION = "{\"hitPolicy\":\"FIRST\",\"inputExpressions\":[{\"id\":\"in\",\"variableId\":\"amount\",\"type\":\"number\"}],"
            + "\"outputExpressions\":[{\"id\":\"out\",\"variableId\":\"risk\",\"type\":\"string\"}],\"rules\":["
            + "{\"inputEntries\":{\"in\":\"> 1000\"},\"outputEntries\":{\"out\":\"'high'\"}},{\"inputEntries\":{\"in\":\"-\"},\"outputEntries\":{\"out\":\"'low'\"}}]}";

    @Test
    void savesExportsAndImportsADecisionTable() throws Exception {
        Long tableId = createModel("Risk table", 4, "{}", admin());
        mockMvc.perform(put("/enterprise/editor/decision-table-models/" + tableId).with(admin()).contentType(MediaType.APPLICATION_JSON)
                .content("{\"decisionTableRepresentation\":{\"description\":\"rates\",\"decisionTableDefinition\":" + DEFINITION + "}}"))
            .andExpect(jsonPath("$.decisionTableDefinition.rules[1].outputEntries.out").value("'low'"));
        // The filter RATES finds the table through its description rates, so matching ignores
        // case, and list entries leave out the full definition.
        mockMvc.perform(get("/enterprise/editor/decision-table-models").param("filter", "RATES").with(admin()))
            .andExpect(jsonPath("$.data[*].id", contains(tableId.intValue())))
            .andExpect(jsonPath("$.data[0].decisionTableDefinition").doesNotExist());

        byte[] exported = mockMvc.perform(get("/enterprise/editor/decision-table-models/" + tableId + "/export").with(admin()))
            .andReturn().getResponse().getContentAsByteArray();
        // The exported bytes go back in as a file upload, and the id taken from the response is
        // that of the new copy.
        Long importedId = id(mockMvc.perform(multipart("/enterprise/editor/decision-table-models/import-decision-table-text")
            .file(new MockMultipartFile("file", "risk.json", "application/json", exported)).with(admin())));
        // The copy keeps the original name and the first rule's input entry, which shows the
        // export carried the whole definition.
        mockMvc.perform(get("/enterprise/editor/decision-table-models/values").param("decisionTableId", importedId.toString()).with(admin()))
            .andExpect(jsonPath("$[0].name").value("Risk table"))
            .andExpect(jsonPath("$[0].decisionTableDefinition.rules[0].inputEntries.in").value("> 1000"));
        // A file holding only a name and no definition is refused with 400.
        mockMvc.perform(multipart("/enterprise/editor/decision-table-models/import-decision-table")
                .file(new MockMultipartFile("file", "risk.json", "application/json", "{\"name\":\"x\"}".getBytes())).with(admin()))
            .andExpect(status().isBadRequest());
    }

    @Test
    void findsRulesThatDoNotParse() throws Exception {
        Long tableId = createModel("Broken table", 4, "{}", admin());
        // The first rule's input becomes > > 1000, which does not parse, and the second rule's
        // output key becomes other, which matches no output column; the validator must report
        // exactly these two problems, in rule order.
        mockMvc.perform(put("/enterprise/editor/decision-table-models/" + tableId + "/validate").with(admin()).contentType(MediaType.APPLICATION_JSON)
                .content("{\"decisionTableRepresentation\":{\"decisionTableDefinition\":" + DEFINITION.replace("> 1000", "> > 1000")
                    .replace("\"out\":\"'low'\"", "\"other\":\"'low'\"") + "}}"))
            .andExpect(jsonPath("$[*].problem", contains("Rule 1: > > 1000 does not parse", "Rule 2 names an unknown column")));
    }
}
