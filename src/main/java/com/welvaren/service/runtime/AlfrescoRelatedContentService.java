/*
 * Lists, creates, serves and deletes content attached to tasks and process instances, and checks
 * that the current user may read the task, process instance or content before acting on it. The
 * list methods pass a kind predicate (all, related or field content) to forTask or
 * forProcessInstance, which check access and then filter stored content by task or process
 * instance id. Uploads go through upload, which stores the file's bytes, while addRelatedContent
 * stores only a link described by source and sourceId. Content uploaded with neither owner waits
 * until linkFieldContent attaches it to a task and process instance as form field content.
 */
package com.welvaren.service.runtime;

import com.welvaren.domain.runtime.RelatedContent;
import com.welvaren.model.common.ResultListDataRepresentation;
import com.welvaren.model.component.SimpleContentTypeMapper;
import com.welvaren.model.editor.form.FormDefinitionRepresentation;
import com.welvaren.model.runtime.ProcessContentRepresentation;
import com.welvaren.model.runtime.ProcessInstanceRepresentation;
import com.welvaren.model.runtime.RelatedContentRepresentation;
import com.welvaren.security.SecurityUtils;
import com.welvaren.service.exception.BadRequestException;
import com.welvaren.service.exception.InternalServerErrorException;
import com.welvaren.service.exception.NotFoundException;
import com.welvaren.service.exception.NotPermittedException;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

import org.activiti.engine.HistoryService;
import org.activiti.engine.runtime.ProcessInstance;
import org.activiti.engine.task.Task;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

/**
 * Content of tasks and process instances: related content that users add, field content that forms
 * hold, and temporary content uploaded before it belongs to either.
 */
@Service
@Transactional
public class AlfrescoRelatedContentService {

    /**
     * Form field type whose submitted values linkFieldContent reads as content ids.
     */
    public static final String UPLOAD_FIELD_TYPE = "upload";

    @Autowired
    protected RelatedContentService relatedContentService;

    @Autowired
    protected PermissionService permissionService;

    @Autowired
    protected HistoryService historyService;

    @Autowired
    protected SimpleContentTypeMapper simpleContentTypeMapper;

    /**
     * Injected lazily and used only to map process instances in
     * getRelatedProcessInstancesForContent.
     */
    @Lazy
    @Autowired
    protected AlfrescoProcessInstanceService processInstanceService;

    /**
     * Every task access check here goes through its getReadableTask.
     */
    @Lazy
    @Autowired
    protected AlfrescoTaskService alfrescoTaskService;

    public ResultListDataRepresentation<RelatedContentRepresentation> getAllContentForTask(String taskId) {
        // The always-true predicate keeps every content item of the task, but forTask still checks
        // that the task is readable first.
        return forTask(taskId, content -> true);
    }

    public ResultListDataRepresentation<RelatedContentRepresentation> getRelatedContentForTask(String taskId) {
        // Related and field content are split by isRelatedContent, so this list and the field
        // content list together make up the full task list.
        return forTask(taskId, RelatedContent::isRelatedContent);
    }

    public ResultListDataRepresentation<RelatedContentRepresentation> getAllFieldContentForTask(String taskId) {
        return forTask(taskId, content -> !content.isRelatedContent());
    }

    public ResultListDataRepresentation<RelatedContentRepresentation> getAllContentForProcessInstance(String processInstanceId) {
        return forProcessInstance(processInstanceId, content -> true);
    }

    public ResultListDataRepresentation<RelatedContentRepresentation> getRelatedContentForProcessInstance(String processInstanceId) {
        return forProcessInstance(processInstanceId, RelatedContent::isRelatedContent);
    }

    public ResultListDataRepresentation<RelatedContentRepresentation> getAllFieldContentForProcessInstance(String processInstanceId) {
        return forProcessInstance(processInstanceId, content -> !content.isRelatedContent());
    }

    /**
     * @param isRelatedContent false for field content; related content by default
     */
    public RelatedContentRepresentation createRelatedContentOnTask(String taskId, MultipartFile file, Boolean isRelatedContent) {
        // The task is read both for the access check and for its process instance, so the new
        // content belongs to the task and its process instance alike.
        Task task = alfrescoTaskService.getReadableTask(taskId);
        return upload(file, taskId, task.getProcessInstanceId(), isRelatedContent);
    }

    public RelatedContentRepresentation createRelatedContentOnTask(String taskId, RelatedContentRepresentation relatedContent, Boolean isRelatedContent) {
        Task task = alfrescoTaskService.getReadableTask(taskId);
        // Null and true both give related content; only an explicit false gives field content.
        return addRelatedContent(relatedContent, taskId, task.getProcessInstanceId(), !Boolean.FALSE.equals(isRelatedContent));
    }

    public RelatedContentRepresentation createRelatedContentOnProcessInstance(String processInstanceId, MultipartFile file, Boolean isRelatedContent) {
        // Called only for its checks, which throw NotFoundException or NotPermittedException; the
        // null task id ties the content to the process instance alone.
        getReadableProcessInstance(processInstanceId);
        return upload(file, null, processInstanceId, isRelatedContent);
    }

    public RelatedContentRepresentation createRelatedContentOnProcessInstance(String processInstanceId, RelatedContentRepresentation relatedContent,
            Boolean isRelatedContent) {
        getReadableProcessInstance(processInstanceId);
        return addRelatedContent(relatedContent, null, processInstanceId, !Boolean.FALSE.equals(isRelatedContent));
    }

    /**
     * Keeps a link to a file of an outside source, such as one picked in a content integration.
     */
    public RelatedContentRepresentation addRelatedContent(RelatedContentRepresentation relatedContent, String taskId, String processInstanceId,
            boolean isRelatedContent) {
        // StringUtils.isEmpty treats null and "" alike, so all three values must be present and
        // non-empty.
        if (StringUtils.isEmpty(relatedContent.getName()) || StringUtils.isEmpty(relatedContent.getSource())
                || StringUtils.isEmpty(relatedContent.getSourceId())) {
            throw new BadRequestException("Linked content needs a name, a source and a sourceId");
        }
        // The content stream is null, so only the link, its mime type and URL are kept, with no
        // bytes.
        return toRepresentation(relatedContentService.createRelatedContent(SecurityUtils.getCurrentUserObject(), relatedContent.getName(),
                relatedContent.getSource(), relatedContent.getSourceId(), taskId, processInstanceId, relatedContent.getMimeType(), null,
                relatedContent.getLinkUrl(), isRelatedContent));
    }

    public RelatedContentRepresentation createTemporaryRawRelatedContent(MultipartFile file) {
        // With no task, no process instance and false, the content counts as field content owned
        // by neither until linkFieldContent moves it.
        return upload(file, null, null, false);
    }

    public RelatedContentRepresentation getContent(Long contentId) {
        return toRepresentation(getReadableContent(contentId));
    }

    /**
     * Sends the bytes with the content's mime type and file name.
     */
    public void getRawContent(Long contentId, HttpServletResponse response) {
        RelatedContent content = getReadableContent(contentId);
        // Without a content store id there are no bytes to copy, so the request ends in
        // NotFoundException instead of an empty body.
        if (content.getContentStoreId() == null) {
            throw new NotFoundException("Content " + contentId + " is a link, whose bytes are not stored here");
        }
        // A null or empty mime type falls back to the generic binary type.
        response.setContentType(StringUtils.defaultIfEmpty(content.getMimeType(), "application/octet-stream"));
        // Double quotes are stripped so they cannot close the quoted file name early; a name such
        // as a"b.pdf is sent as ab.pdf.
        response.setHeader("Content-Disposition", "attachment; filename=\"" + content.getName().replace("\"", "") + "\"");
        try {
            // Headers are set before the body is written, because the response may commit once
            // bytes reach the output stream.
            IOUtils.copy(relatedContentService.getContentStorage().getContentObject(content.getContentStoreId()).getContent(), response.getOutputStream());
        } catch (IOException e) {
            // Covers failures both in reading from the store and in writing to the client.
            throw new InternalServerErrorException("The content could not be sent");
        }
    }

    public void deleteContent(Long contentId, HttpServletResponse response) {
        // The read check runs first, so content the user may not see throws before anything is
        // deleted.
        relatedContentService.deleteRelatedContent(getReadableContent(contentId));
        response.setStatus(HttpServletResponse.SC_OK);
    }

    /**
     * The process instances, that the current user sees, holding content of the source and source id.
     */
    public ResultListDataRepresentation<ProcessInstanceRepresentation> getRelatedProcessInstancesForContent(String source, String sourceId) {
        // Only content with a process instance counts, and distinct lists each instance once even
        // when several items share the source; instances the user may not read are dropped from
        // the list instead of failing the call.
        return new ResultListDataRepresentation<>(relatedContentService.find(content -> source.equals(content.getSource())
                && sourceId.equals(content.getSourceId()) && content.getProcessInstanceId() != null).stream()
                .map(RelatedContent::getProcessInstanceId).distinct()
                .map(id -> historyService.getHistoricProcessInstance(id)).filter(permissionService::canReadProcessInstance)
                .map(processInstanceService::toRepresentation).collect(Collectors.toList()));
    }

    /**
     * Moves the temporary content that a form's upload fields name to the task and process, as the
     * content of those fields.
     */
    public void linkFieldContent(FormDefinitionRepresentation form, Map<String, Object> values, String taskId, String processInstanceId) {
        // Fields of other types, and upload fields with no value, are skipped.
        form.getFields().stream().filter(field -> UPLOAD_FIELD_TYPE.equals(field.getType()) && values.get(field.getId()) != null).forEach(field -> {
            Object value = values.get(field.getId());
            // A value may be a list of ids or a comma-separated string: "12, 15" gives the ids 12
            // and 15 after trimming, and a single 7 becomes "7" and one id.
            List<?> ids = value instanceof List ? (List<?>) value : List.of(value.toString().split(","));
            for (Object id : ids) {
                // Each id must parse as a number and name content the user may read, or the loop
                // stops with an exception.
                RelatedContent content = getReadableContent(Long.valueOf(id.toString().trim()));
                content.setTaskId(taskId);
                content.setProcessInstanceId(processInstanceId);
                content.setField(field.getId());
                // Marking it as field content makes the field content lists show it and keeps it
                // out of the related content lists.
                content.setRelatedContent(false);
            }
        });
    }

    /**
     * The field content of a process instance, per field.
     */
    public List<ProcessContentRepresentation> getFieldContent(String processInstanceId) {
        // A LinkedHashMap keeps fields in the order their first content appears in the find
        // result.
        Map<String, List<RelatedContentRepresentation>> byField = new LinkedHashMap<>();
        // Content without a field, such as related content, is left out.
        relatedContentService.find(content -> processInstanceId.equals(content.getProcessInstanceId()) && content.getField() != null)
                .forEach(content -> byField.computeIfAbsent(content.getField(), field -> new java.util.ArrayList<>()).add(toRepresentation(content)));
        return byField.entrySet().stream().map(field -> {
            ProcessContentRepresentation fieldContent = new ProcessContentRepresentation();
            fieldContent.setFieldId(field.getKey());
            fieldContent.setContent(field.getValue());
            return fieldContent;
        }).collect(Collectors.toList());
    }

    /**
     * @throws NotFoundException when there is none
     * @throws NotPermittedException when the current user may not see it
     */
    public RelatedContent getReadableContent(Long contentId) {
        RelatedContent content = relatedContentService.getRelatedContent(contentId);
        // Checked before the permission call, so canDownloadContent never receives null.
        if (content == null) {
            throw new NotFoundException("No content found with id " + contentId);
        }
        if (!permissionService.canDownloadContent(SecurityUtils.getCurrentUserObject(), content)) {
            throw new NotPermittedException("You may not see content " + contentId);
        }
        return content;
    }

    /**
     * Stores the file's bytes under its original file name, with null source and sourceId; null
     * and true both mean related content.
     */
    protected RelatedContentRepresentation upload(MultipartFile file, String taskId, String processInstanceId, Boolean isRelatedContent) {
        try {
            return toRepresentation(relatedContentService.createRelatedContent(SecurityUtils.getCurrentUserObject(), file.getOriginalFilename(), null, null,
                    taskId, processInstanceId, file.getContentType(), file.getInputStream(), null, !Boolean.FALSE.equals(isRelatedContent)));
        } catch (IOException e) {
            // Reading the multipart stream can fail after the upload was accepted.
            throw new InternalServerErrorException("The file could not be read");
        }
    }

    protected ResultListDataRepresentation<RelatedContentRepresentation> forTask(String taskId, Predicate<RelatedContent> kind) {
        // The result is ignored; the call is made only to throw when the task is missing or
        // unreadable.
        alfrescoTaskService.getReadableTask(taskId);
        // kind.and adds the task filter, so both the kind and the task id must match.
        return toResultList(relatedContentService.find(kind.and(content -> taskId.equals(content.getTaskId()))));
    }

    protected ResultListDataRepresentation<RelatedContentRepresentation> forProcessInstance(String processInstanceId, Predicate<RelatedContent> kind) {
        getReadableProcessInstance(processInstanceId);
        return toResultList(relatedContentService.find(kind.and(content -> processInstanceId.equals(content.getProcessInstanceId()))));
    }

    protected ProcessInstance getReadableProcessInstance(String processInstanceId) {
        // Historic instances are searched, so finished process instances are found as well as
        // running ones.
        ProcessInstance instance = historyService.getHistoricProcessInstances().stream().filter(candidate -> candidate.getId().equals(processInstanceId))
                .findFirst().orElseThrow(() -> new NotFoundException("No process instance found with id " + processInstanceId));
        if (!permissionService.canReadProcessInstance(instance)) {
            throw new NotPermittedException("You may not see process instance " + processInstanceId);
        }
        return instance;
    }

    protected ResultListDataRepresentation<RelatedContentRepresentation> toResultList(List<RelatedContent> contents) {
        return new ResultListDataRepresentation<>(contents.stream().map(this::toRepresentation).collect(Collectors.toList()));
    }

    protected RelatedContentRepresentation toRepresentation(RelatedContent content) {
        // The simple type is derived from the mime type and sent with the content.
        return new RelatedContentRepresentation(content, simpleContentTypeMapper.getSimpleTypeForMimeType(content.getMimeType()));
    }
}
