/*
 * Walks the data model endpoints as admin. It registers an in-memory H2 data source and reads its
 * tables and columns. It then saves a data model that maps an entity to a table, finds it by
 * filter, exports and re-imports it, and validates an incomplete one. Each step uses ids returned
 * by earlier ones, so the order of the calls matters.
 */
package com.welvaren.rest.editor;

import static org.hamcrest.Matchers.contains;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.welvaren.AbstractApiTest;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;

class DataModelResourceTest extends AbstractApiTest {

    @Test
    void mapsEntitiesToTheTablesOfADataSource() throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes.
        // INIT runs on each connect, and IF NOT EXISTS lets later connects skip creating the
        // CUSTOMER table.
        Long dataSourceId = id(postJson("/rest/admin/data-sources", "{\"name\":\"shop\",\"jdbcUrl\":\"jdbc:h2:mem:shop;DB_CLOSE_DELAY=-1;"
                + "INIT=CREATE TABLE IF NOT EXISTS CUSTOMER(ID INT PRIMARY KEY, NAME VARCHAR(50))\",\"username\":\"sa\",\"password\":\"\"}", admin()));
        mockMvc.perform(get("/rest/data-models/databases/" + dataSourceId + "/tables").with(admin()))
            .andExpect(jsonPath("$[*].tableName", contains("CUSTOMER")));
        // Columns come back in table order, ID then NAME; H2 reports the VARCHAR column as
        // CHARACTER VARYING.
        mockMvc.perform(get("/rest/data-models/databases/" + dataSourceId + "/tables/CUSTOMER/attributes").with(admin()))
            .andExpect(jsonPath("$[*].columnName", contains("ID", "NAME")))
            .andExpect(jsonPath("$[1].type").value("CHARACTER VARYING"));

        Long processId = createProcessModel("withData", admin());
        // The data model refers to the process model through referenceId, which the list query
        // below filters on.
        Long dataModelId = id(postJson("/enterprise/models", "{\"name\":\"Customers\",\"modelType\":5,\"referenceId\":" + processId + "}", admin()));
        String definition = "{\"dataSourceId\":" + dataSourceId + ",\"entities\":[{\"name\":\"Customer\",\"tableName\":\"CUSTOMER\","
                + "\"attributes\":[{\"name\":\"name\",\"columnName\":\"NAME\",\"type\":\"string\"}]}]}";
        mockMvc.perform(put("/rest/data-models/" + dataModelId).with(admin()).contentType(MediaType.APPLICATION_JSON)
                .content("{\"dataModelRepresentation\":{\"dataModelDefinition\":" + definition + "}}"))
            .andExpect(jsonPath("$.dataModelDefinition.entities[0].attributes[0].columnName").value("NAME"));
        // The filter CUST matches the name Customers regardless of case. The id is compared as an
        // int because JsonPath reads small numbers as Integer.
        mockMvc.perform(get("/rest/data-models?referenceId=" + processId + "&filter=CUST").with(admin()))
            .andExpect(jsonPath("$.data[*].id", contains(dataModelId.intValue())));
        mockMvc.perform(get("/rest/data-models/editor-values").param("dataModelId", dataModelId.toString()).with(admin()))
            .andExpect(jsonPath("$[0].entities[0].tableName").value("CUSTOMER"));

        byte[] exported = mockMvc.perform(get("/rest/data-models/" + dataModelId + "/export").with(admin())).andReturn().getResponse().getContentAsByteArray();
        // Importing the exported bytes gives a model with the same name and the same data source
        // id.
        mockMvc.perform(multipart("/rest/data-models/import-data-model").file(new MockMultipartFile("file", "c.json", "application/json", exported))
                .with(admin()))
            .andExpect(jsonPath("$.name").value("Customers"))
            .andExpect(jsonPath("$.dataModelDefinition.dataSourceId").value(dataSourceId));
        // A model with no data source, an entity with no table and an attribute with no column
        // give three problems, in that order.
        mockMvc.perform(put("/rest/data-models/" + dataModelId + "/validate").with(admin()).contentType(MediaType.APPLICATION_JSON)
                .content("{\"dataModelRepresentation\":{\"dataModelDefinition\":{\"entities\":[{\"name\":\"X\",\"attributes\":[{\"name\":\"y\"}]}]}}}"))
            .andExpect(jsonPath("$[*].problem", contains("The data model names no data source", "The entity names no table",
                "The attribute names no column")));
    }
}
