/*
 * Drives the application's content-integration endpoints through MockMvc against a real HTTP
 * server. startServer launches stubs/servers/ContentServices.java once for the whole class as a
 * separate java process on port 8091, and stopServer ends it. Tests register repositories or
 * accounts, follow the server's authorization redirect with authorize to get a code, and pass that
 * query to the application's confirm-auth-request endpoints. They then check what the stored
 * account can list. read lifts single JSON values out of responses so later requests can reuse ids
 * and URLs. The server keeps its codes, tokens and login secrets in memory, so all tests share one
 * server state.
 */
package com.welvaren.rest.runtime.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.empty;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.notNullValue;
import static org.hamcrest.Matchers.nullValue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.jayway.jsonpath.JsonPath;
import com.welvaren.AbstractApiTest;
import com.welvaren.domain.idm.UserAccount;
import com.welvaren.repository.idm.UserAccountRepository;

import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MapPropertySource;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.ResultActions;

/**
 * Content repositories, SSO, Box, Google Drive, integration accounts and embedded login, against
 * the stand-in server of stubs/servers/, which the tests start on the port of the settings.
 */
class ContentIntegrationsTest extends AbstractApiTest {

    /**
     * Must match the port handed to the server process and the port probed in startServer; the
     * three are written separately, so changing only one leaves the tests unable to reach the
     * server.
     */
    private static final String SERVER = "http://localhost:8091";
    /**
     * Exact body expected from every successful confirm-auth-request call; content().string
     * compares the whole text, so the page must match character for character, single quotes
     * included.
     */
    private static final String CONFIRMED = "<html><head><script type='text/javascript'>opener.contentAccountAuthConfirmed();</script></head></html>";

    private static Process server;

    @Autowired
    private UserAccountRepository userAccountRepository;

    /**
     * Used only to add and then remove a property source in the disabled-module test; a source
     * left behind would keep Box switched off for later tests sharing this Spring context.
     */
    @Autowired
    private ConfigurableEnvironment environment;

    @BeforeAll
    static void startServer() throws Exception {
        // Runs the server with this JDK's own java launcher in single-file source mode. It passes
        // port 8091, the folder to serve and the one user demo, with password demo, that the
        // server's basic-auth check accepts. The relative paths resolve against the working
        // directory, so the tests must run from the project root. inheritIO puts the server's
        // output in the test log.
        server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "stubs/servers/ContentServices.java", "8091",
                "stubs/servers/files", "demo:demo").inheritIO().start();
        // Waits for the server by trying to connect up to 100 times, 200 ms apart, about 20
        // seconds in all; if the port never opens, the loop just ends and the first request to the
        // server fails instead.
        for (int attempt = 0; attempt < 100; attempt++) {
            try (Socket socket = new Socket("localhost", 8091)) {
                // A connection that opens means the server is listening; try-with-resources closes
                // the probe socket at once.
                return;
            } catch (IOException e) {
                Thread.sleep(200);
            }
        }
    }

    @AfterAll
    static void stopServer() {
        // destroy asks the process to end and does not wait for it to exit.
        server.destroy();
    }

    /** Follows an authentication URL to the stand-in; returns the query of the redirect back, which holds the code. */
    private static String authorize(String authenticationUrl) throws Exception {
        // HttpClient follows no redirects by default, so the server's 302 comes back as is and its
        // Location header is read; a response without one, such as the 400 for a missing
        // redirect_uri, makes orElseThrow throw.
        String location = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(authenticationUrl)).build(), BodyHandlers.discarding())
            .headers().firstValue("Location").orElseThrow();
        return location.substring(location.indexOf('?') + 1);
    }

    /**
     * The JsonPath result is cast to String, so a numeric value or a missing path throws here
     * rather than giving null.
     */
    private static String read(ResultActions result, String path) throws Exception {
        return JsonPath.read(result.andReturn().getResponse().getContentAsString(), path);
    }

    /** A repository at the stand-in in the new tenant of its new administrator; returns its id. */
    private Long repository(String admin) throws Exception {
        // The URL ends in /repository, the prefix under which the server answers repository calls;
        // only an administrator may create one, since the first test gets 403 for a plain user.
        return id(postJson("/rest/integration/alfresco", "{\"name\":\"Documents\",\"repositoryUrl\":\"" + SERVER + "/repository\"}", as(admin)));
    }

    @Test
    void repositoriesAndTheirAccountsAreKept() throws Exception {
        Long tenantId = createTenant();
        String admin = createTenantAdmin(tenantId);
        Long repositoryId = repository(admin);
        // A repository without repositoryUrl is rejected with 400.
        mockMvc.perform(post("/rest/integration/alfresco").with(as(admin)).contentType(MediaType.APPLICATION_JSON).content("{\"name\":\"No URL\"}"))
            .andExpect(status().isBadRequest());
        String user = createUser(tenantId);
        // A plain user of the same tenant gets 403 when creating a repository.
        mockMvc.perform(post("/rest/integration/alfresco").with(as(user)).contentType(MediaType.APPLICATION_JSON)
            .content("{\"name\":\"Mine\",\"repositoryUrl\":\"" + SERVER + "\"}")).andExpect(status().isForbidden());
        // Any user of the tenant may still attach an account to the administrator's repository;
        // demo/demo is the pair the server was started with.
        postJson("/rest/integration/alfresco/" + repositoryId + "/account", "{\"username\":\"demo\",\"password\":\"demo\"}", as(user));
        mockMvc.perform(get("/enterprise/profile/accounts/alfresco").with(as(user)))
            .andExpect(jsonPath("$.data[0].accounts[0].userName", is("demo")));
        mockMvc.perform(put("/rest/integration/alfresco/" + repositoryId).with(as(admin)).contentType(MediaType.APPLICATION_JSON)
            .content("{\"name\":\"Archive\",\"repositoryUrl\":\"" + SERVER + "/repository\"}")).andExpect(jsonPath("$.name", is("Archive")));
        // A user in a second, new tenant sees an empty list, so repositories stay within their
        // tenant.
        mockMvc.perform(get("/rest/integration/alfresco").with(as(createUser(createTenant())))).andExpect(jsonPath("$.data", empty()));
        mockMvc.perform(delete("/rest/integration/alfresco/" + repositoryId).with(as(admin))).andExpect(status().isOk());
        // After the delete, the user's list with includeAccounts is empty: neither the repository
        // nor the user's account on it is returned.
        mockMvc.perform(get("/rest/integration/alfresco").param("includeAccounts", "true").with(as(user))).andExpect(jsonPath("$.data", empty()));
    }

    @Test
    void sitesAndFoldersAreListedWithTheUsersAccount() throws Exception {
        String user = createTenantAdmin(createTenant());
        Long repositoryId = repository(user);
        String base = "/rest/integration/alfresco/" + repositoryId;
        // Without an account on the repository, listing sites answers 409.
        mockMvc.perform(get(base + "/sites").with(as(user))).andExpect(status().isConflict());
        postJson(base + "/account", "{\"username\":\"demo\",\"password\":\"demo\"}", as(user));
        // The server lists the top-level folders of its files folder in sorted order, and contains
        // demands exactly these two, in this order.
        mockMvc.perform(get(base + "/sites").with(as(user))).andExpect(jsonPath("$.data[*].siteId", contains("engineering", "marketing")));
        // The first entry, Plans, is a folder; its id is the server's URL-safe Base64 of the
        // relative path and is reused unchanged below.
        String folderId = read(mockMvc.perform(get(base + "/sites/marketing/content").with(as(user)))
            .andExpect(jsonPath("$.data[*].title", contains("Plans", "brochure.txt"))), "$.data[0].id");
        // The same folder content is reachable under the /enterprise prefix; plan.txt comes back
        // with simpleType text.
        mockMvc.perform(get("/enterprise/integration/alfresco/" + repositoryId + "/folders/" + folderId + "/content").with(as(user)))
            .andExpect(jsonPath("$.data[0].title", is("plan.txt"))).andExpect(jsonPath("$.data[0].simpleType", is("text")));
        // folderpath reaches the same Plans folder by its name under the site instead of by id.
        mockMvc.perform(get(base + "/sites/marketing/folderpath/Plans/content").with(as(user))).andExpect(jsonPath("$.data[0].title", is("plan.txt")));
        // A site with no matching folder on the server gives 404.
        mockMvc.perform(get(base + "/sites/sales/content").with(as(user))).andExpect(status().isNotFound());
        // Replaces the password with one the server rejects; the response is not checked here,
        // only its effect below, where the server's 401 surfaces as 409 again.
        mockMvc.perform(put(base + "/account").with(as(user)).contentType(MediaType.APPLICATION_JSON).content("{\"username\":\"demo\",\"password\":\"x\"}"));
        mockMvc.perform(get(base + "/sites").with(as(user))).andExpect(status().isConflict());
    }

    @Test
    void anSsoAuthorisationBecomesTheUsersAccount() throws Exception {
        String user = createTenantAdmin(createTenant());
        Long repositoryId = repository(user);
        // Before any authorization the account has no ownerEmail, yet the response carries the
        // authenticationURL that starts the sign-in flow.
        String url = read(mockMvc.perform(get("/rest/integration/sso/" + repositoryId + "/account").with(as(user)))
            .andExpect(jsonPath("$.ownerEmail", nullValue())), "$.authenticationURL");
        // The redirect's query, which holds the code, is handed to the confirmation endpoint,
        // which must answer with the CONFIRMED page.
        mockMvc.perform(get("/rest/integration/sso/confirm-auth-request?" + authorize(url)).with(as(user))).andExpect(content().string(CONFIRMED));
        // The account now belongs to the user and carries an expiry date.
        mockMvc.perform(get("/enterprise/integration/sso/" + repositoryId + "/account").with(as(user)))
            .andExpect(jsonPath("$.ownerEmail", is(user))).andExpect(jsonPath("$.expireDate", notNullValue()));
        // Sites now list with the SSO token alone and no stored username and password; the server
        // accepts a valid bearer token from its SSO issuer in place of basic auth.
        mockMvc.perform(get("/rest/integration/alfresco/" + repositoryId + "/sites").with(as(user))).andExpect(jsonPath("$.size", is(2)));
        mockMvc.perform(delete("/rest/integration/sso/" + repositoryId + "/account").with(as(user))).andExpect(status().isOk());
        // A second delete finds no account and answers 404.
        mockMvc.perform(delete("/rest/integration/sso/" + repositoryId + "/account").with(as(user))).andExpect(status().isNotFound());
        // An error reported by the sign-in server becomes a page that calls the failure function
        // with the error code and its description.
        mockMvc.perform(get("/rest/integration/sso/confirm-auth-request?serviceId=x&error=access_denied&error_description=no").with(as(user)))
            .andExpect(content().string(containsString("contentAccountAuthFailed('access_denied','no')")));
    }

    @Test
    void aBoxAuthorisationListsFilesAndCompletesTheWaitingTask() throws Exception {
        // PROCESS_JSON receives this form's id, and its Review task is renamed Box Authorization
        // before the model is deployed.
        Long formId = createModel("Expense form", 2, "{\"fields\":[]}", admin());
        String definitionId = deployProcess(createModel("boxauthorization", 0, PROCESS_JSON.replace("FORM_ID", formId.toString())
            .replace("\"Review\"", "\"Box Authorization\""), admin()), "boxauthorization", admin());
        // The instance starts before any Box account exists; the task query below shows its Box
        // Authorization task completed once the confirmation has run.
        String instance = startProcess(definitionId, "{\"amount\":5000}", admin());
        String url = read(mockMvc.perform(get("/rest/integration/box/1/account").with(admin())), "$.authenticationURL");
        mockMvc.perform(get("/rest/integration/box/confirm-auth-request?" + authorize(url)).with(admin())).andExpect(content().string(CONFIRMED));
        // Querying the completed tasks of this instance must return exactly the Box Authorization
        // task.
        mockMvc.perform(post("/enterprise/tasks/query").with(admin()).contentType(MediaType.APPLICATION_JSON)
            .content("{\"processInstanceId\":\"" + instance + "\",\"state\":\"completed\"}")).andExpect(jsonPath("$.data[*].name", contains("Box Authorization")));
        // The listing shows the two top-level folders, in the server's sorted order.
        mockMvc.perform(get("/rest/integration/box/files").with(admin())).andExpect(jsonPath("$.data[*].title", contains("engineering", "marketing")));
        // The server lowercases both the query and each name, so PLAN finds the Plans folder and
        // plan.txt at any depth; the assertion does not fix their order.
        mockMvc.perform(get("/enterprise/integration/box/files").param("filter", "PLAN").with(admin()))
            .andExpect(jsonPath("$.data[*].title", containsInAnyOrder("Plans", "plan.txt")));
        mockMvc.perform(get("/rest/integration/box/1/account").with(admin())).andExpect(jsonPath("$.ownerEmail", is("admin@example.com")));
    }

    @Test
    void aBoxAccountIsStoredWithCredentials() throws Exception {
        String user = createUser(1L);
        // Updating a Box account that does not exist yet answers 404.
        mockMvc.perform(put("/rest/integration/box/1/account").with(as(user)).contentType(MediaType.APPLICATION_JSON).content("{\"username\":\"b\"}"))
            .andExpect(status().isNotFound());
        // The account URL carries this user's own id where the other calls use 1.
        String account = "/enterprise/integration/box/" + userId(user) + "/account";
        postJson(account, "{\"username\":\"bob\",\"password\":\"pw\"}", as(user));
        String other = createUser(1L);
        // Another user of the same tenant can neither update nor delete this account and gets 404
        // for both; reading it shows no owner.
        mockMvc.perform(put(account).with(as(other)).contentType(MediaType.APPLICATION_JSON).content("{\"username\":\"x\"}")).andExpect(status().isNotFound());
        mockMvc.perform(delete(account).with(as(other))).andExpect(status().isNotFound());
        mockMvc.perform(get(account).with(as(other))).andExpect(jsonPath("$.ownerEmail", nullValue()));
        mockMvc.perform(get(account).with(as(user))).andExpect(status().isOk()).andExpect(jsonPath("$.ownerEmail", is(user)));
        // Once the account exists, an update changes its username, which the general integration
        // list then shows.
        mockMvc.perform(put("/rest/integration/box/1/account").with(as(user)).contentType(MediaType.APPLICATION_JSON)
            .content("{\"username\":\"robert\",\"password\":\"pw\"}")).andExpect(status().isOk());
        mockMvc.perform(get("/rest/integration").with(as(user))).andExpect(jsonPath("$.data[0].userName", is("robert")));
        mockMvc.perform(delete("/rest/integration/box/1/account").with(as(user))).andExpect(status().isOk());
        // After the deletion the user has no integration accounts left.
        mockMvc.perform(get("/rest/integration").with(as(user))).andExpect(jsonPath("$.data", empty()));
    }

    @Test
    void aGoogleDriveAuthorisationListsFilesAndTheAccountsHoldBoth() throws Exception {
        String user = createUser(1L);
        // With no Google Drive account, the file list answers 409.
        mockMvc.perform(get("/rest/integration/google-drive/files").with(as(user))).andExpect(status().isConflict());
        // The test builds the authorization URL itself; the server ignores client_id and needs
        // only a redirect_uri, which is never visited because authorize does not follow the
        // redirect.
        String query = authorize(SERVER + "/google/auth?client_id=enterprise-app&redirect_uri=http://localhost/confirm");
        mockMvc.perform(get("/enterprise/integration/google-drive/confirm-auth-request?" + query).with(as(user))).andExpect(content().string(CONFIRMED));
        String folderId = read(mockMvc.perform(get("/rest/integration/google-drive/files").with(as(user)))
            .andExpect(jsonPath("$.data[*].title", contains("engineering", "marketing"))), "$.data[1].id");
        // Filtering by parent lists only marketing's direct children, in no asserted order.
        mockMvc.perform(get("/rest/integration/google-drive/files").param("parent", folderId).with(as(user)))
            .andExpect(jsonPath("$.data[*].title", containsInAnyOrder("Plans", "brochure.txt")));
        // Without a parent, the server searches at every depth, so the filter finds spec.txt
        // wherever it lies, and it must be the only match.
        mockMvc.perform(get("/enterprise/integration/google-drive/files").param("filter", "spec").with(as(user)))
            .andExpect(jsonPath("$.data[*].title", contains("spec.txt")));
        // A Box authorization for the same user, with its response unchecked, gives the user a
        // second account, so the list holds both services.
        mockMvc.perform(get("/rest/integration/box/confirm-auth-request?" + authorize(SERVER + "/box/authorize?redirect_uri=http://localhost/b")).with(as(user)));
        mockMvc.perform(get("/enterprise/account/integration").with(as(user)))
            .andExpect(jsonPath("$.data[*].serviceId", containsInAnyOrder("box", "google-drive")));
    }

    @Test
    void aRefusedOrExpiredTokenAnswersConflictAndADisabledModuleForbidden() throws Exception {
        String user = createUser(1L);
        mockMvc.perform(get("/rest/integration/box/confirm-auth-request?" + authorize(SERVER + "/box/authorize?redirect_uri=http://localhost/b")).with(as(user)));
        // The stored Box account is edited directly. An expiry at the epoch puts the access token
        // in the past, and refused is a refresh token the server never issued, so any refresh with
        // it gets invalid_grant from the server.
        UserAccount account = userAccountRepository.findByServiceIdAndOwnerId("box", userId(user));
        account.setExpiryDate(new Date(0));
        account.setRefreshToken("refused");
        userAccountRepository.save(account);
        // The application answers 409, and its resolved exception carries this exact message.
        mockMvc.perform(get("/rest/integration/box/files").with(as(user)))
            .andExpect(status().isConflict())
            .andExpect(result -> assertEquals("Credentials to access box are invalid or expired", result.getResolvedException().getMessage()));
        // addFirst gives this map precedence over every other source; the test expects
        // integration.box.enabled to be read at request time, not only at startup.
        environment.getPropertySources().addFirst(new MapPropertySource("box-off", Map.of("integration.box.enabled", "false")));
        try {
            mockMvc.perform(get("/enterprise/integration/box/files").with(as(user))).andExpect(status().isForbidden());
            // The status endpoint reports the switch as the plain body false.
            mockMvc.perform(get("/rest/integration/box/status").with(as(user))).andExpect(content().string("false"));
        } finally {
            // Removed in finally so that a failing assertion cannot leave Box switched off for
            // other tests.
            environment.getPropertySources().remove("box-off");
        }
    }

    @Test
    void anEmbeddedLoginHandsOutATokenThatSignsTheUserIn() throws Exception {
        // Registers an endpoint named portal for tenant 1 that points at the server's
        // /login/verify on port 8091; the login requests below name it.
        postJson("/enterprise/admin/endpoints", "{\"name\":\"portal\",\"protocol\":\"http\",\"host\":\"localhost\",\"port\":\"8091\",\"path\":\"/login/verify\","
                + "\"tenantId\":1}", admin());
        String user = createUser(1L);
        // The server returns a random secret and remembers it paired with this username;
        // /login/verify accepts only that exact pair.
        String secret = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(SERVER + "/login/secret?username=" + user)).build(),
            BodyHandlers.ofString()).body();
        // The login call carries no signed-in user; it succeeds only because the portal endpoint
        // confirms the secret.
        ResultActions login = mockMvc.perform(post("/rest/integration/login").contentType(MediaType.APPLICATION_JSON)
            .content("{\"endpoint\":\"portal\",\"secret\":\"" + secret + "\",\"username\":\"" + user + "\"}")).andExpect(status().isOk());
        // Builds a remember-me cookie in Spring Security's persistent-token form, Base64 of
        // series:value, from the series and value returned by the login.
        String cookie = Base64.getEncoder().encodeToString((read(login, "$.series") + ":" + read(login, "$.value")).getBytes());
        // The cookie alone signs the user in, and the profile shows the user's email.
        mockMvc.perform(get("/enterprise/profile").cookie(new Cookie("remember-me", cookie))).andExpect(jsonPath("$.email", is(user)));
        // A secret the server did not issue for this username is refused with 401.
        mockMvc.perform(post("/rest/integration/login").contentType(MediaType.APPLICATION_JSON)
            .content("{\"endpoint\":\"portal\",\"secret\":\"wrong\",\"username\":\"" + user + "\"}")).andExpect(status().isUnauthorized());
        // An endpoint name that is not registered gives 404.
        mockMvc.perform(post("/rest/integration/login").contentType(MediaType.APPLICATION_JSON)
            .content("{\"endpoint\":\"intranet\",\"secret\":\"" + secret + "\",\"username\":\"" + user + "\"}")).andExpect(status().isNotFound());
        // A remember-me cookie that no login issued is refused with 401.
        mockMvc.perform(get("/enterprise/profile").cookie(new Cookie("remember-me", "bm86dG9rZW4="))).andExpect(status().isUnauthorized());
    }
}
