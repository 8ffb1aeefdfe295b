/*
 * Picks a locale for the client and returns it inside a JavaScript statement that assigns it to a
 * global variable, served with a JavaScript content type. With an available list it matches the
 * browser's preferred locales against that list; without one it uses the request's primary locale.
 * A null or unparseable result falls back to en.
 */
package com.welvaren.rest.common;

import com.codahale.metrics.annotation.Timed;

import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.LocaleUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class LocaleResource {

    @Timed
    @RequestMapping(value = "/rest/locale", method = RequestMethod.GET, produces = "application/javascript")
    public String getPreferredLocale(HttpServletRequest request,
            HttpServletResponse response,
            @RequestParam(value = "available", required = false) String available) {

        String locale = null;

        if (available != null) {
            // Find the first matching
            String[] tokens = available.split(",");
            // Entries are trimmed, so a list written as "en, fr" yields "en" and "fr".
            List<String> availableLanguages = new LinkedList<>();
            for (String token : tokens) {
                availableLanguages.add(token.trim());
            }

            Enumeration<Locale> preferredLocales = request.getLocales();
            // Preferred locales are walked in the order the servlet container reports them, so
            // browser preference wins over list order, and the loop stops at the first match.
            // Matching is a prefix test on the language tag: with available "en,fr" and
            // preferences "fr-BE, en", the tag "fr-BE" starts with "fr", so the result is "fr".
            while (preferredLocales.hasMoreElements() && availableLanguages.size() > 0 && locale == null) {
                Locale preferredLocale = preferredLocales.nextElement();

                String availableLangTag = preferredLocale.toLanguageTag();
                if (availableLangTag != null) {
                    // If we have a match, return it
                    for (String availableLanguage : availableLanguages) {
                        if (availableLangTag.startsWith(availableLanguage))  {
                            locale = availableLanguage;
                            break;
                        }
                    }
                }
            }

            if (locale == null && availableLanguages.size() > 0) {
                // Nothing found, let's return the first from the list
                locale = availableLanguages.get(0);
            }

        } else {
            if (request.getLocale() != null) {
                locale = request.getLocale().toLanguageTag();
            }
        }

        // Validation runs on every path, including the first-listed fallback, so a listed entry
        // that does not parse still ends up as en.
        if (locale == null || !isValid(locale)) {
            locale = "en";
        }

        return "window.ACTIVITI_PREFERRED_LOCALE = '" + locale + "';";
    }

    /**
     * Returns true when LocaleUtils accepts the value after hyphens become underscores, e.g.
     * "en-US" is checked as "en_US"; any exception it throws counts as invalid.
     */
    protected boolean isValid(String locale) {
        try {
            LocaleUtils.toLocale(locale.replaceAll("-", "_"));
            return true;

        } catch (Exception e) {
            return false;
        }
    }
}
