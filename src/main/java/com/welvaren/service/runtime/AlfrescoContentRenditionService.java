/*
 * Serves a rendition of stored related content after a read check. Content must have stored data
 * and be a PDF or an image, and the rendition must be "thumbnail" or "preview"; anything else is
 * not found. A PDF preview streams the stored bytes unchanged. Otherwise the content becomes a
 * picture, from a PDF's first page rendered by PDFBox or an image read by ImageIO. That picture is
 * then scaled down into a PNG thumbnail or placed as the only page of a new PDF.
 */
package com.welvaren.service.runtime;

import com.welvaren.domain.runtime.RelatedContent;
import com.welvaren.service.exception.InternalServerErrorException;
import com.welvaren.service.exception.NotFoundException;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Renditions of content: "thumbnail", a small PNG of an image or of a PDF's first page, and
 * "preview", a PDF: the content itself when it is one, an image placed on a page.
 */
@Service
@Transactional(readOnly = true)
public class AlfrescoContentRenditionService {

    /**
     * The thumbnail's longest side in pixels.
     */
    public static final int THUMBNAIL_SIZE = 160;

    @Autowired
    protected AlfrescoRelatedContentService alfrescoRelatedContentService;

    @Autowired
    protected RelatedContentService relatedContentService;

    public void getRawContent(Long contentId, String renditionType, HttpServletResponse response) {
        RelatedContent content = alfrescoRelatedContentService.getReadableContent(contentId);
        boolean pdf = "application/pdf".equals(content.getMimeType());
        // A null mime type is neither PDF nor image, so it ends in NotFoundException.
        boolean image = content.getMimeType() != null && content.getMimeType().startsWith("image/");
        if (content.getContentStoreId() == null || !(pdf || image) || !("thumbnail".equals(renditionType) || "preview".equals(renditionType))) {
            throw new NotFoundException("Content " + contentId + " has no rendition " + renditionType);
        }
        // Try-with-resources closes the stored stream on every path, including the early return
        // and thrown exceptions.
        try (InputStream data = relatedContentService.getContentStorage().getContentObject(content.getContentStoreId()).getContent()) {
            if ("preview".equals(renditionType) && pdf) {
                response.setContentType("application/pdf");
                IOUtils.copy(data, response.getOutputStream());
                // A PDF preview ends here, before any picture is decoded.
                return;
            }
            BufferedImage picture = pdf ? firstPage(data) : ImageIO.read(data);
            // ImageIO.read returns null when no reader handles the format, so some image/ types
            // can't be rendered.
            if (picture == null) {
                throw new NotFoundException("Content " + contentId + " is no picture that can be read");
            }
            if ("thumbnail".equals(renditionType)) {
                // The scale is never above 1, so small pictures are not enlarged: 800×400 gives
                // 160/800 = 0.2 and a 160×80 thumbnail.
                double scale = Math.min(1, (double) THUMBNAIL_SIZE / Math.max(picture.getWidth(), picture.getHeight()));
                // Math.max keeps each side at least 1 pixel: 1000×3 scales to 160×0.48, which
                // truncates to 0 and becomes 1. TYPE_INT_RGB has no alpha channel.
                BufferedImage thumbnail = new BufferedImage(Math.max(1, (int) (picture.getWidth() * scale)),
                        Math.max(1, (int) (picture.getHeight() * scale)), BufferedImage.TYPE_INT_RGB);
                Graphics2D graphics = thumbnail.createGraphics();
                graphics.drawImage(picture, 0, 0, thumbnail.getWidth(), thumbnail.getHeight(), null);
                // Frees the graphics context once drawing is done.
                graphics.dispose();
                response.setContentType("image/png");
                ImageIO.write(thumbnail, "png", response.getOutputStream());
            } else {
                response.setContentType("application/pdf");
                try (PDDocument document = new PDDocument()) {
                    // The page is the picture's size with one pixel per point, so the image fills
                    // it exactly.
                    PDPage page = new PDPage(new PDRectangle(picture.getWidth(), picture.getHeight()));
                    document.addPage(page);
                    PDImageXObject pdfImage = LosslessFactory.createFromImage(document, picture);
                    try (PDPageContentStream pageContent = new PDPageContentStream(document, page)) {
                        // drawImage with only a position uses the image's own size, covering the
                        // page from its lower-left corner.
                        pageContent.drawImage(pdfImage, 0, 0);
                    }
                    // The PDF is saved straight to the response while the document is still open.
                    document.save(response.getOutputStream());
                }
            }
        } catch (IOException e) {
            // Any I/O failure, whether reading, rendering or writing, becomes a server error that
            // carries the exception's message.
            throw new InternalServerErrorException("The rendition could not be made: " + e.getMessage());
        }
    }

    protected BufferedImage firstPage(InputStream pdf) throws IOException {
        try (PDDocument document = PDDocument.load(pdf)) {
            // Renders only page 0 at PDFBox's default scale of 72 dpi, and the document is closed
            // once the image is made.
            return new PDFRenderer(document).renderImage(0);
        }
    }
}
