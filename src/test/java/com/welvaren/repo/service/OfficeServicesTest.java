/*
 * Exercises the office document endpoints under /aos over real HTTP against the running server,
 * not through MockMvc. It covers plain and ranged GET, WebDAV PROPFIND and LOCK/PUT/UNLOCK, SOAP
 * calls to the lists and versions services, and the author.dll meta-information form. Each test
 * first calls document(), which starts a process, uploads report.txt to its first task and returns
 * /<contentId>/report.txt; the tests prefix that with /aos. call() sends a request with Basic
 * credentials, soap() wraps an operation in an envelope and posts it through call(), and
 * checkoutUser() reads the checkout user back from a lists query.
 */
package com.welvaren.repo.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.jayway.jsonpath.JsonPath;
import com.welvaren.AbstractApiTest;

import java.io.StringReader;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.mock.web.MockMultipartFile;
import org.xml.sax.InputSource;

/**
 * The office protocols on a document of a task, over HTTP through the registered servlets.
 */
class OfficeServicesTest extends AbstractApiTest {

    /**
     * User and password joined by a colon, the form that call() Base64-encodes into the Basic
     * header.
     */
    private static final String ADMIN = "admin@example.com:admin";
    /**
     * List name sent with the GetListItems query in checkoutUser and with UpdateListItems.
     */
    private static final String LIST = "{00000000-0000-0000-0000-000000000000}";

    /**
     * Static, so the process is deployed once and reused by every test in the class; JUnit makes a
     * new instance per test by default, so an instance field would be null each time.
     */
    private static String processDefinitionId;

    /**
     * The port the running server listens on, needed because call() and the raw socket test go
     * over the network.
     */
    @LocalServerPort
    private int port;

    /** Uploads report.txt to the task of a new process instance; returns its path below /aos. */
    private String document() throws Exception {
        // The first call deploys the process; later calls only start new instances of it.
        if (processDefinitionId == null) {
            processDefinitionId = deployProcess(createProcessModel("office", admin()), "office", admin());
        }
        String instance = startProcess(processDefinitionId, "{\"amount\":5}", admin());
        // The query is limited to the new instance, so tasks.get(0) is a task of this instance. An
        // empty result fails with IndexOutOfBoundsException.
        List<String> tasks = JsonPath.read(postJson("/enterprise/tasks/query", "{\"processInstanceId\":\"" + instance + "\"}", admin())
            .andReturn().getResponse().getContentAsString(), "$.data[*].id");
        // The id returned by the upload names the content and becomes the first path segment,
        // which checkoutUser and the lock test split back out.
        Long contentId = id(mockMvc.perform(multipart("/enterprise/tasks/" + tasks.get(0) + "/raw-content")
            .file(new MockMultipartFile("file", "report.txt", "text/plain", "Quarterly report".getBytes())).with(admin())));
        return "/" + contentId + "/report.txt";
    }

    /**
     * headers are name-value pairs, for example "Range", "bytes=10-15". user is user:password and
     * goes out Base64-encoded as Basic credentials. A null body sends no body at all.
     */
    private HttpResponse<String> call(String method, String path, String body, String user, String... headers) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + path))
            .method(method, body == null ? BodyPublishers.noBody() : BodyPublishers.ofString(body))
            .header("Authorization", "Basic " + Base64.getEncoder().encodeToString(user.getBytes(StandardCharsets.UTF_8)));
        // HttpRequest.Builder.headers takes name-value pairs and rejects an odd count; the guard
        // skips the call when no pairs are given.
        if (headers.length > 0) {
            request.headers(headers);
        }
        // A fresh client per call has no cookie handler and shares nothing between requests, so
        // each request authenticates on its own.
        return HttpClient.newHttpClient().send(request.build(), BodyHandlers.ofString());
    }

    private HttpResponse<String> soap(String service, String operation, String parameters) throws Exception {
        // The operation element is put in the service namespace, and every SOAP call runs as
        // ADMIN.
        return call("POST", "/aos/_vti_bin/" + service, "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><" + operation
                + " xmlns=\"http://schemas.microsoft.com/sharepoint/soap/\">" + parameters + "</" + operation + "></soap:Body></soap:Envelope>", ADMIN);
    }

    private String checkoutUser(String document) throws Exception {
        // The path /<contentId>/report.txt splits into an empty string, the content id and the
        // file name, so index 1 is the folder.
        String folder = document.split("/")[1];
        // replaceAll keeps only the text after the OFFICE\ prefix inside ows_CheckoutUser. If the
        // pattern does not match, the body comes back unchanged. After a check-in, the tests
        // expect the captured text to read null.
        return soap("lists.asmx", "GetListItems", "<listName>" + LIST + "</listName><query><Query><Where><Eq><FieldRef Name=\"FileLeafRef\"/>"
                + "<Value Type=\"Text\">report.txt</Value></Eq></Where></Query></query><viewFields><ViewFields><FieldRef Name=\"IsCheckedoutToLocal\"/>"
                + "</ViewFields></viewFields><queryOptions><QueryOptions><Folder>" + folder + "</Folder></QueryOptions></queryOptions>").body()
            .replaceAll(".*ows_CheckoutUser=\"1;#OFFICE\\\\([^\"]*)\".*", "$1");
    }

    @Test
    void aDocumentIsReadWholeOrByRange() throws Exception {
        String document = document();
        HttpResponse<String> whole = call("GET", "/aos" + document, null, ADMIN);
        assertEquals("Quarterly report", whole.body());
        assertEquals("text/plain", whole.headers().firstValue("Content-Type").orElseThrow());
        // The range is inclusive. "Quarterly " takes bytes 0 to 9, so bytes 10 to 15 are the six
        // bytes of "report", out of 16 in all.
        HttpResponse<String> range = call("GET", "/aos" + document, null, ADMIN, "Range", "bytes=10-15");
        assertEquals(206, range.statusCode());
        assertEquals("report", range.body());
        assertEquals("bytes 10-15/16", range.headers().firstValue("Content-Range").orElseThrow());
    }

    @Test
    void propfindDescribesTheDocument() throws Exception {
        // Depth 0 limits the 207 Multi-Status answer to the document itself. The content length of
        // 16 is the uploaded text.
        HttpResponse<String> response = call("PROPFIND", "/aos" + document(), null, ADMIN, "Depth", "0");
        assertEquals(207, response.statusCode());
        assertTrue(response.body().contains("<D:displayname>report.txt</D:displayname>"), response.body());
        assertTrue(response.body().contains("<D:getcontentlength>16</D:getcontentlength>"), response.body());
    }

    @Test
    void aLockHolderSavesNewBytesWhileOthersAreRefused() throws Exception {
        String document = document();
        // A second user from createTenantAdmin(1L) takes the lock, so ADMIN is the one refused.
        String editor = createTenantAdmin(1L);
        String path = "/aos" + document;
        assertEquals(200, call("LOCK", path, null, editor + ":" + PASSWORD, "Timeout", "Second-600").statusCode());
        // While the editor holds the lock, both another LOCK and a PUT from ADMIN get 423 Locked.
        assertEquals(423, call("LOCK", path, null, ADMIN).statusCode());
        assertEquals(423, call("PUT", path, "Overwritten", ADMIN).statusCode());
        // The form content type checks that the body is stored as sent and not taken as form
        // parameters; the raw content read below must equal it.
        assertEquals(204, call("PUT", path, "Revised report", editor + ":" + PASSWORD, "Content-Type", "application/x-www-form-urlencoded").statusCode());
        assertEquals(204, call("UNLOCK", path, null, editor + ":" + PASSWORD).statusCode());
        // Index 1 of the split path is the content id, which the content API reads.
        String contentId = document.split("/")[1];
        mockMvc.perform(get("/enterprise/content/" + contentId + "/raw").with(admin())).andExpect(content().string("Revised report"));
        // The modifier reported through author.dll must be the editor who saved. %5b and %5d are
        // the URL-encoded brackets around the url list.
        assertTrue(call("POST", "/aos/_vti_bin/_vti_aut/author.dll", "method=getDocsMetaInfo&url_list=%5b" + document.substring(1) + "%5d", ADMIN).body()
            .contains("<li>vti_modifiedby\n<li>SR|" + editor + "\n"));
        // After UNLOCK the lock discovery is empty, and ADMIN can take the lock itself.
        assertTrue(call("PROPFIND", path, null, ADMIN).body().contains("<D:lockdiscovery/>"));
        assertEquals(200, call("LOCK", path, null, ADMIN).statusCode());
    }

    @Test
    void aDocumentIsCheckedOutAndInThroughTheListsService() throws Exception {
        String document = document();
        String url = "http://localhost:" + port + "/aos" + document;
        // checkoutToLocal true records a checkout for ADMIN, which is read back through a
        // GetListItems query.
        assertTrue(soap("lists.asmx", "CheckOutFile", "<pageUrl>" + url + "</pageUrl><checkoutToLocal>true</checkoutToLocal>").body()
            .contains("<CheckOutFileResult>true</CheckOutFileResult>"));
        assertEquals("admin@example.com", checkoutUser(document));
        assertTrue(soap("lists.asmx", "CheckInFile", "<pageUrl>" + url + "</pageUrl><comment>Done</comment><CheckinType>1</CheckinType>").body()
            .contains("<CheckInFileResult>true</CheckInFileResult>"));
        // Check-in clears the checkout and, as GetVersions shows, leaves the document at version
        // 2.0.
        assertEquals("null", checkoutUser(document));
        assertTrue(soap("versions.asmx", "GetVersions", "<fileName>" + url + "</fileName>").body().contains("version=\"@2.0\""));
        // A second checkout, not to local, is undone rather than checked in, and must also leave
        // no checkout user.
        soap("lists.asmx", "CheckOutFile", "<pageUrl>" + url + "</pageUrl><checkoutToLocal>false</checkoutToLocal>");
        soap("lists.asmx", "UndoCheckOut", "<pageUrl>" + url + "</pageUrl>");
        assertEquals("null", checkoutUser(document));
        String updated = soap("lists.asmx", "UpdateListItems", "<listName>" + LIST + "</listName><updates><Batch><Method ID=\"1\" Cmd=\"Update\">"
                + "<Field Name=\"FileRef\">" + url + "</Field></Method></Batch></updates>").body();
        // The reply must carry the expected error code and parse as namespace-aware XML; parse
        // throws on a malformed reply.
        assertTrue(updated.contains("<ErrorCode>0x00000000</ErrorCode>"), updated);
        DocumentBuilderFactory parser = DocumentBuilderFactory.newInstance();
        parser.setNamespaceAware(true);
        parser.newDocumentBuilder().parse(new InputSource(new StringReader(updated)));
        // A list name other than the known one answers a SOAP fault with HTTP 500.
        HttpResponse<String> unknownList = soap("lists.asmx", "GetList", "<listName>Tasks</listName>");
        assertEquals(500, unknownList.statusCode());
        assertTrue(unknownList.body().contains("<faultstring>There is no list Tasks</faultstring>"));
    }

    @Test
    void theVersionsOfADocumentAreAtTheHostAndPortThatAProxyAddressed() throws Exception {
        // The request is written by hand on a socket because java.net.http does not let a caller
        // set the Host header by default. Here Host names a different host and port than the
        // socket connects to.
        String body = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><GetVersions xmlns=\"http://schemas.microsoft.com/"
                + "sharepoint/soap/\"><fileName>http://office.example.com:9443/aos" + document() + "</fileName></GetVersions></soap:Body></soap:Envelope>";
        try (Socket socket = new Socket("localhost", port)) {
            // Content-Length uses the string length, which equals the byte count only because the
            // body is ASCII. Connection: close makes the server end the stream, so readAllBytes
            // returns.
            socket.getOutputStream().write(("POST /aos/_vti_bin/versions.asmx HTTP/1.1\r\nHost: office.example.com:9443\r\nAuthorization: Basic "
                    + Base64.getEncoder().encodeToString(ADMIN.getBytes(StandardCharsets.UTF_8)) + "\r\nContent-Type: text/xml\r\nContent-Length: "
                    + body.length() + "\r\nConnection: close\r\n\r\n" + body).getBytes(StandardCharsets.UTF_8));
            String response = new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            // Version URLs must be built from the Host header, not from the address the socket
            // reached.
            assertTrue(response.contains("url=\"http://office.example.com:9443/aos/"), response);
        }
    }

    @Test
    void authorDllAnswersTheMetaInformationOfADocument() throws Exception {
        String document = document();
        // The method name carries a suffix after an encoded colon. %3b separates two urls in the
        // list, and the second names no existing file.
        String packet = call("POST", "/aos/_vti_bin/_vti_aut/author.dll", "method=getDocsMetaInfo%3a6.0.2.5420&url_list=%5b" + document.substring(1)
                + "%3bmissing.txt%5d", ADMIN).body();
        // The existing document reports its size of 16 in vti_filesize, while the missing one is
        // listed under failedUrls.
        assertTrue(packet.contains("<li>url=" + document.substring(1) + "\n<li>meta_info=\n<ul>\n<li>vti_filesize\n<li>IR|16\n"), packet);
        assertTrue(packet.contains("<p>failedUrls=\n<ul>\n<li>missing.txt\n"), packet);
    }

    @Test
    void aDocumentOfAProcessTheUserMayNotSeeIsNotFound() throws Exception {
        String document = document();
        // A user of a new tenant, who may not see the process, gets 404 rather than 403 for the
        // document.
        assertEquals(404, call("GET", "/aos" + document, null, createUser(createTenant()) + ":" + PASSWORD).statusCode());
    }
}
