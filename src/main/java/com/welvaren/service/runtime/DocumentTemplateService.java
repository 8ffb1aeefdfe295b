/*
 * Lists, serves and stores document templates: the file bytes live in the content storage under a
 * content store id, and the repository keeps the metadata. Reads go through getReadableTemplate,
 * and changes go through getManageableTemplate, which adds the tenant-management check. New
 * templates and new versions both pass through store, which writes the content first, then fills
 * in the metadata and raises the version before saving.
 */
package com.welvaren.service.runtime;

import com.welvaren.content.storage.ContentStorage;
import com.welvaren.domain.runtime.DocumentTemplate;
import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.runtime.DocumentTemplateRepresentation;
import com.welvaren.repository.runtime.DocumentTemplateRepository;
import com.welvaren.security.SecurityUtils;
import com.welvaren.service.exception.InternalServerErrorException;
import com.welvaren.service.exception.NotFoundException;

import java.io.IOException;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

/**
 * Document templates: files for the documents that processes make, of a tenant or, with no tenant,
 * of all. Every user reads those of their tenant and the system-wide ones; administrators upload
 * and delete those of the tenants they manage, system-wide ones needing tenant-mgmt.
 */
@Service
@Transactional
public class DocumentTemplateService {

    @Autowired
    protected DocumentTemplateRepository documentTemplateRepository;

    @Autowired
    protected ContentStorage contentStorage;

    /**
     * @param tenantId only those of the tenant, or only the system-wide ones when null
     * @param sort name (the default) or created, each -asc or -desc
     */
    public ResultListDataRepresentation<DocumentTemplateRepresentation> getAllDocumentTemplates(Long tenantId, String nameFilter, Integer start,
            Integer size, String sort) {
        // Any sort starting with "created" orders by creation date. Every other value, null
        // included, orders by name ignoring case.
        Comparator<DocumentTemplate> order = sort != null && sort.startsWith("created") ? Comparator.comparing(DocumentTemplate::getCreated)
                : Comparator.comparing(DocumentTemplate::getName, String.CASE_INSENSITIVE_ORDER);
        // Loads every template and filters in memory. The tenant must match exactly, so a null
        // tenantId keeps only system-wide ones, and a null filter keeps all names. A sort ending
        // in "desc" reverses the order, e.g. "created-desc" gives newest first.
        List<DocumentTemplate> templates = documentTemplateRepository.findAll().stream()
                .filter(template -> java.util.Objects.equals(tenantId, template.getTenantId()) && isReadable(template)
                        && (nameFilter == null || StringUtils.containsIgnoreCase(template.getName(), nameFilter)))
                .sorted(sort != null && sort.endsWith("desc") ? order.reversed() : order).collect(Collectors.toList());
        // Pages after sorting: with start 10 and size 5, items 11 to 15 of the sorted list are
        // returned, while the total stays the full filtered count.
        ResultListDataRepresentation<DocumentTemplateRepresentation> result = new ResultListDataRepresentation<>(templates.stream()
                .skip(start).limit(size).map(DocumentTemplateRepresentation::new).collect(Collectors.toList()));
        result.setTotal((long) templates.size());
        result.setStart(start);
        return result;
    }

    public DocumentTemplateRepresentation getDocumentTemplate(Long documentTemplateId) {
        return new DocumentTemplateRepresentation(getReadableTemplate(documentTemplateId));
    }

    public void getDocumentTemplateFile(HttpServletResponse response, Long documentTemplateId) {
        DocumentTemplate template = getReadableTemplate(documentTemplateId);
        // Falls back to a generic binary type when no mime type was stored.
        response.setContentType(StringUtils.defaultIfEmpty(template.getMimeType(), "application/octet-stream"));
        // Double quotes are removed from the name so it cannot end the quoted filename parameter
        // early.
        response.setHeader("Content-Disposition", "attachment; filename=\"" + template.getName().replace("\"", "") + "\"");
        try {
            // Streams the stored bytes straight to the response; an I/O failure becomes a server
            // error.
            IOUtils.copy(contentStorage.getContentObject(template.getContentStoreId()).getContent(), response.getOutputStream());
        } catch (IOException e) {
            throw new InternalServerErrorException("The template could not be sent");
        }
    }

    public DocumentTemplateRepresentation uploadNewDocumentTemplate(Long tenantId, Long modelId, MultipartFile file) {
        // The management check comes before anything is stored.
        SecurityUtils.checkCurrentUserCanManageTenant(tenantId);
        DocumentTemplate template = new DocumentTemplate();
        template.setTenantId(tenantId);
        return new DocumentTemplateRepresentation(store(template, modelId, file));
    }

    /**
     * Replaces the file, as the template's next version.
     */
    public DocumentTemplateRepresentation uploadNewDocumentTemplateVersion(Long documentTemplateId, Long modelId, MultipartFile file) {
        DocumentTemplate template = getManageableTemplate(documentTemplateId);
        // The record keeps its id and tenant, and store raises its version by one.
        contentStorage.deleteContentObject(template.getContentStoreId());
        return new DocumentTemplateRepresentation(store(template, modelId, file));
    }

    public void deleteDocumentTemplate(Long documentTemplateId) {
        DocumentTemplate template = getManageableTemplate(documentTemplateId);
        // Removes the content first, then the record.
        contentStorage.deleteContentObject(template.getContentStoreId());
        documentTemplateRepository.delete(template);
    }

    protected DocumentTemplate store(DocumentTemplate template, Long modelId, MultipartFile file) {
        try {
            // If the upload's stream cannot be read, nothing is saved to the repository.
            template.setContentStoreId(contentStorage.createContentObject(file.getInputStream()).getId());
        } catch (IOException e) {
            throw new InternalServerErrorException("The file could not be read");
        }
        template.setName(file.getOriginalFilename());
        template.setMimeType(file.getContentType());
        template.setModelId(modelId);
        // Each call raises the stored version by one.
        template.setVersion(template.getVersion() + 1);
        // Date and user are set again on every version, so they describe the latest upload.
        template.setCreated(new Date());
        template.setCreatedBy(SecurityUtils.getCurrentUserId());
        return documentTemplateRepository.save(template);
    }

    protected boolean isReadable(DocumentTemplate template) {
        return template.getTenantId() == null || template.getTenantId().equals(SecurityUtils.getCurrentUserObject().getTenantId())
                || SecurityUtils.currentUserCanManageTenant(template.getTenantId());
    }

    protected DocumentTemplate getReadableTemplate(Long documentTemplateId) {
        // A template the user may not read is reported as not found, just like a missing id.
        return documentTemplateRepository.findById(documentTemplateId).filter(this::isReadable)
                .orElseThrow(() -> new NotFoundException("No document template found with id " + documentTemplateId));
    }

    protected DocumentTemplate getManageableTemplate(Long documentTemplateId) {
        // Checks readability first, so an unreadable id is not found rather than refused. The
        // check on the next line concerns system-wide templates when the tenant is null.
        DocumentTemplate template = getReadableTemplate(documentTemplateId);
        SecurityUtils.checkCurrentUserCanManageTenant(template.getTenantId());
        return template;
    }
}
