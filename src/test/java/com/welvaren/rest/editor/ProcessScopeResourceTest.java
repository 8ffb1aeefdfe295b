/*
 * Checks which forms and variables a process element can use, both for elements of a saved model
 * and for an unsaved step model sent with the request.
 */
package com.welvaren.rest.editor;

import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.welvaren.AbstractApiTest;

import org.junit.jupiter.api.Test;

class ProcessScopeResourceTest extends AbstractApiTest {

    @Test
    void anElementSeesTheFormsBeforeItAndTheProcessVariables() throws Exception {
        Long modelId = createProcessModel("scopes", admin());
        // The third identifier has no model id, so it is resolved in overriddenModel. There, step
        // first uses form modelId - 1, which the last assertion expects to be the Expense form.
        // The second element sees no forms.
        postJson("/rest/process-scopes", "{\"identifiers\":[{\"processModelId\":" + modelId + ",\"processActivityId\":\"approve\"},"
                + "{\"processModelId\":" + modelId + ",\"processActivityId\":\"review\"},{\"processActivityId\":\"second\"}],"
                + "\"overriddenModel\":{\"steps\":[{\"id\":\"first\",\"formId\":" + (modelId - 1) + "},{\"id\":\"second\"}]}}", admin())
            .andExpect(jsonPath("$[0].forms[0].fields[0].id").value("amount"))
            .andExpect(jsonPath("$[0].variables[0]").value("amount"))
            .andExpect(jsonPath("$[1].forms").isEmpty())
            .andExpect(jsonPath("$[2].forms[0].name").value("Expense form"));
    }
}
