/*
 * Checks that /rest/locale, called without signing in, picks a language from the available list
 * and returns it as a JavaScript assignment.
 */
package com.welvaren.rest.common;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.welvaren.AbstractApiTest;

import org.junit.jupiter.api.Test;

class LocaleResourceTest extends AbstractApiTest {

    @Test
    void picksTheBrowsersLanguageAmongTheAvailableOnesSignedOut() throws Exception {
        // fr from fr-FR ranks above en with q 0.5; the space in "en, fr" is ignored.
        mockMvc.perform(get("/rest/locale").param("available", "en, fr").header("Accept-Language", "fr-FR,en;q=0.5"))
            .andExpect(content().string("window.ACTIVITI_PREFERRED_LOCALE = 'fr';"));
    }

    @Test
    void fallsBackToTheFirstAvailableThenToEnglishWhenInvalid() throws Exception {
        // de is not offered, so the first available value, nl, is chosen.
        mockMvc.perform(get("/rest/locale").param("available", "nl,fr").header("Accept-Language", "de-DE"))
            .andExpect(content().string("window.ACTIVITI_PREFERRED_LOCALE = 'nl';"));
        // An available value that is not a valid language tag yields en, so that text never lands
        // inside the quoted script string.
        mockMvc.perform(get("/rest/locale").param("available", "x';alert(1);'").header("Accept-Language", "de-DE"))
            .andExpect(content().string("window.ACTIVITI_PREFERRED_LOCALE = 'en';"));
    }
}
