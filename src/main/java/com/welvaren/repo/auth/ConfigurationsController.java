/*
 * Serves GET /configurations as a JSON object built from two Spring environment flags. Each flag
 * adds its key with the value true only when the property resolves to true. A false or missing
 * property leaves the key out rather than writing false, so with both off the response is the
 * empty object {}.
 */
package com.welvaren.repo.auth;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ConfigurationsController {

  private static final String OAUTH2_ENABLED = "security.oauth2.authentication.enabled";
  private static final String IDENTITY_SERVICE_ENABLED = "keycloak.enabled";

  @Autowired
  protected ObjectMapper objectMapper;

  @Autowired
  protected Environment env;

  @RequestMapping(method = RequestMethod.GET, value = "/configurations")
  public ObjectNode getConfigurations() {

    ObjectNode configurationsNode = objectMapper.createObjectNode();

    if (isOauth2Enabled()) {
      configurationsNode.put("ssoEnabled", true);
    }

    if (isIdentityServiceEnabled()) {
      configurationsNode.put("identityServiceEnabled", true);
    }

    return configurationsNode;
  }

  /**
   * Converts the property to Boolean. An absent property falls back to false, so the key is
   * omitted.
   */
  public Boolean isOauth2Enabled() {
    return env.getProperty(OAUTH2_ENABLED, Boolean.class, false);
  }

  /**
   * Same lookup as isOauth2Enabled, but for the identity-service flag.
   */
  public Boolean isIdentityServiceEnabled() {
    return env.getProperty(IDENTITY_SERVICE_ENABLED, Boolean.class, false);
  }
}
