/*
 * Drives the related-content endpoints end to end through MockMvc. A process is started, files are
 * uploaded to its first task and to the instance, and an external file reference is added. The
 * test then checks the listings, the raw downloads, the renditions, access by another tenant and
 * deletion. The png and pdf helpers build real in-memory files, so a returned rendition can be
 * decoded and measured. The second test uploads a file that is not yet tied to anything, then
 * shows that submitting a task form with its id turns it into field content of the instance.
 */
package com.welvaren.api;

import static org.hamcrest.Matchers.contains;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.welvaren.AbstractApiTest;
import com.jayway.jsonpath.JsonPath;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.RequestPostProcessor;

class ApiRelatedContentResourceTest extends AbstractApiTest {

    /**
     * Builds a blank 400 by 200 RGB PNG in memory. Its 400 pixel width is what the thumbnail check
     * further down is measured against.
     */
    static byte[] png() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB), "png", png);
        return png.toByteArray();
    }

    /**
     * Saves a one-page empty PDF to a byte array. Try-with-resources closes the PDDocument even if
     * save throws.
     */
    static byte[] pdf() throws Exception {
        try (PDDocument document = new PDDocument()) {
            document.addPage(new PDPage());
            ByteArrayOutputStream pdf = new ByteArrayOutputStream();
            document.save(pdf);
            return pdf.toByteArray();
        }
    }

    /**
     * The multipart part must be named "file". The file name and MIME type travel with it and come
     * back in the listings and as the raw download's content type.
     */
    private Long upload(String url, String name, String mimeType, byte[] bytes, RequestPostProcessor user) throws Exception {
        return id(mockMvc.perform(multipart(url).file(new MockMultipartFile("file", name, mimeType, bytes)).with(user)));
    }

    @Test
    void contentOfTasksAndProcessesIsListedDownloadedRenderedAndDeleted() throws Exception {
        String instance = startProcess(deployProcess(createProcessModel("content", admin()), "content", admin()), "{\"amount\":5}", admin());
        List<String> tasks = JsonPath.read(postJson("/enterprise/tasks/query", "{\"processInstanceId\":\"" + instance + "\"}", admin())
            .andReturn().getResponse().getContentAsString(), "$.data[*].id");
        byte[] pdf = pdf();
        byte[] png = png();
        // The PDF goes to the task through the enterprise prefix and the PNG to the instance
        // through the rest prefix, so the listings below cover both targets and both prefixes.
        Long pdfId = upload("/enterprise/tasks/" + tasks.get(0) + "/raw-content", "report.pdf", "application/pdf", pdf, admin());
        Long pngId = upload("/rest/process-instances/" + instance + "/raw-content", "photo.png", "image/png", png, admin());
        // Adds content that points at an external source and id instead of uploaded bytes. The
        // lookup by box and file-7 further down finds the instance through this entry.
        postJson("/enterprise/process-instances/" + instance + "/content", "{\"name\":\"Contract\",\"source\":\"box\",\"sourceId\":\"file-7\"}", admin());
        // Sent with isRelatedContent=false, so the task's related-content listing leaves it out
        // while the instance listing still includes it.
        mockMvc.perform(multipart("/enterprise/tasks/" + tasks.get(0) + "/raw-content").file(new MockMultipartFile("file", "f.txt", "text/plain", "x".getBytes()))
                .param("isRelatedContent", "false").with(admin()));

        // Only report.pdf matches here. f.txt belongs to the same task but was flagged as not
        // related, so filtering on isRelatedContent=true drops it.
        mockMvc.perform(get("/enterprise/tasks/" + tasks.get(0) + "/content").param("isRelatedContent", "true").with(admin()))
            .andExpect(jsonPath("$.data[*].name", contains("report.pdf")));
        // Without the filter, all four items appear in the order they were added. Index 1,
        // photo.png, is classed with the simple type image.
        mockMvc.perform(get("/enterprise/process-instances/" + instance + "/content").with(admin()))
            .andExpect(jsonPath("$.data[*].name", contains("report.pdf", "photo.png", "Contract", "f.txt")))
            .andExpect(jsonPath("$.data[1].simpleType").value("image"));
        mockMvc.perform(get("/rest/content/box/file-7/process-instances").with(admin())).andExpect(jsonPath("$.data[*].id", contains(instance)));
        // The raw download must return exactly the uploaded bytes, with the MIME type given at
        // upload.
        assertArrayEquals(pdf, mockMvc.perform(get("/enterprise/content/" + pdfId + "/raw").with(admin()))
            .andExpect(content().contentType("application/pdf")).andReturn().getResponse().getContentAsByteArray());

        // The 400-wide PNG comes back as a 160-pixel-wide thumbnail. ImageIO.read returns null for
        // bytes it cannot decode, so a bad image would fail on getWidth.
        BufferedImage thumbnail = ImageIO.read(new ByteArrayInputStream(mockMvc.perform(get("/enterprise/content/" + pngId + "/rendition/thumbnail")
            .with(admin())).andReturn().getResponse().getContentAsByteArray()));
        assertEquals(160, thumbnail.getWidth());
        // A PDF also gets a PNG thumbnail.
        mockMvc.perform(get("/rest/content/" + pdfId + "/rendition/thumbnail").with(admin())).andExpect(content().contentType("image/png"));
        // The two preview cases differ: a PDF's preview is the PDF itself byte for byte, while an
        // image's preview is wrapped into a one-page PDF.
        assertArrayEquals(pdf, mockMvc.perform(get("/rest/content/" + pdfId + "/rendition/preview").with(admin())).andReturn().getResponse()
            .getContentAsByteArray());
        try (PDDocument preview = PDDocument.load(mockMvc.perform(get("/rest/content/" + pngId + "/rendition/preview").with(admin()))
                .andReturn().getResponse().getContentAsByteArray())) {
            assertEquals(1, preview.getNumberOfPages());
        }
        // A rendition name that is not supported gives 404, not an error.
        mockMvc.perform(get("/rest/content/" + pngId + "/rendition/sketch").with(admin())).andExpect(status().isNotFound());

        // Reading from a brand-new tenant is refused with 403. After the delete succeeds, even the
        // admin gets 404.
        mockMvc.perform(get("/enterprise/content/" + pngId).with(as(createUser(createTenant())))).andExpect(status().isForbidden());
        mockMvc.perform(delete("/enterprise/content/" + pngId).with(admin())).andExpect(status().isOk());
        mockMvc.perform(get("/enterprise/content/" + pngId).with(admin())).andExpect(status().isNotFound());
    }

    @Test
    void anUploadFieldKeepsItsFilesAsFieldContent() throws Exception {
        // The form has a single field of type upload. Its id, receipt, is the key used in the
        // submitted values below.
        Long formId = createModel("Receipt form", 2, "{\"fields\":[{\"id\":\"receipt\",\"name\":\"Receipt\",\"type\":\"upload\"}]}", admin());
        // Puts the new form's id in place of PROCESS_JSON's FORM_ID placeholder, so the process's
        // first task shows that form.
        String process = PROCESS_JSON.replace("FORM_ID", formId.toString());
        String instance = startProcess(deployProcess(createModel("receipts", 0, process, admin()), "receipts", admin()), "{\"amount\":5}", admin());
        List<String> tasks = JsonPath.read(postJson("/enterprise/tasks/query", "{\"processInstanceId\":\"" + instance + "\"}", admin())
            .andReturn().getResponse().getContentAsString(), "$.data[*].id");
        // Uploading to /rest/content/raw names no task or instance. A user built for tenant 1 is
        // then refused access to the content, which is not yet attached.
        Long temporary = upload("/rest/content/raw", "receipt.png", "image/png", png(), admin());
        mockMvc.perform(get("/enterprise/content/" + temporary).with(as(createUser(1L)))).andExpect(status().isForbidden());

        // Submitting the form with the content id as the receipt value is the step that links the
        // upload to the instance.
        postJson("/enterprise/task-forms/" + tasks.get(0), "{\"values\":{\"receipt\":\"" + temporary + "\"}}", admin());
        mockMvc.perform(get("/enterprise/process-instances/" + instance + "/field-content").with(admin()))
            .andExpect(jsonPath("$.data[0].fieldId").value("receipt"))
            .andExpect(jsonPath("$.data[0].content[0].name").value("receipt.png"));
        // The upload is now the instance's only non-related content. intValue is needed because
        // JsonPath yields small ids as Integer, and contains compares by equals, so a Long would
        // never match.
        mockMvc.perform(get("/enterprise/process-instances/" + instance + "/content").param("isRelatedContent", "false").with(admin()))
            .andExpect(jsonPath("$.data[*].id", contains(temporary.intValue())));
    }
}
