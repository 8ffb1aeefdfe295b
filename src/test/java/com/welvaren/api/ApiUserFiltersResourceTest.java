/*
 * Exercises one user's saved filters. Two task filters for app 7 are created and reordered, shown
 * to be hidden from another user, and one is applied to the user's tasks. An inline filter is also
 * run, and a process filter is created, replaced and deleted.
 */
package com.welvaren.api;

import static org.hamcrest.Matchers.contains;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.welvaren.AbstractApiTest;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.request.RequestPostProcessor;

class ApiUserFiltersResourceTest extends AbstractApiTest {

    @Test
    void storesOrdersAndAppliesTaskAndProcessFilters() throws Exception {
        Long tenantId = createTenant();
        RequestPostProcessor user = as(createUser(tenantId));
        Long mine = id(postJson("/enterprise/filters/tasks", "{\"name\":\"Mine\",\"appId\":7,\"filter\":{\"assignment\":\"assignee\"}}", user));
        Long done = id(postJson("/rest/filters/tasks", "{\"name\":\"Done\",\"appId\":7,\"filter\":{\"state\":\"completed\"}}", user));
        // order lists the filter ids in their new order, scoped by appId. The listing then returns
        // the filters in that order.
        mockMvc.perform(put("/enterprise/filters/tasks").with(user).contentType(MediaType.APPLICATION_JSON)
                .content("{\"appId\":7,\"order\":[" + done + "," + mine + "]}"))
            .andExpect(status().isOk());
        mockMvc.perform(get("/rest/filters/tasks").param("appId", "7").with(user)).andExpect(jsonPath("$.data[*].name", contains("Done", "Mine")));
        // Another user of the same tenant gets 404 for this filter, not 403.
        mockMvc.perform(get("/enterprise/filters/tasks/" + mine).with(as(createUser(tenantId)))).andExpect(status().isNotFound());

        postJson("/enterprise/tasks", "{\"name\":\"Mine to do\"}", user);
        // Applying the stored assignment filter by its id returns only the task the user just
        // created.
        postJson("/enterprise/tasks/filter", "{\"filterId\":" + mine + "}", user).andExpect(jsonPath("$.data[*].name", contains("Mine to do")));
        // An inline filter for completed tasks finds none, since no task has been completed.
        postJson("/rest/filter/tasks", "{\"filter\":{\"state\":\"completed\"}}", user).andExpect(jsonPath("$.total").value(0));

        Long running = id(postJson("/rest/filters/processes", "{\"name\":\"Running\",\"filter\":{\"state\":\"running\"}}", user));
        // The PUT replaces both the name and the filter, and the response echoes the new state.
        mockMvc.perform(put("/rest/filters/processes/" + running).with(user).contentType(MediaType.APPLICATION_JSON)
                .content("{\"name\":\"All\",\"filter\":{\"state\":\"all\"}}"))
            .andExpect(jsonPath("$.filter.state").value("all"));
        mockMvc.perform(delete("/rest/filters/processes/" + running).with(user)).andExpect(status().isOk());
        mockMvc.perform(delete("/enterprise/filters/tasks/" + done).with(user)).andExpect(status().isOk());
        // With its only process filter deleted, the user's process filter list is empty.
        mockMvc.perform(get("/rest/filters/processes").with(user)).andExpect(jsonPath("$.total").value(0));
    }
}
