package com.welvaren.service.runtime;

import com.welvaren.content.storage.ContentStorage;
import com.welvaren.domain.idm.User;
import com.welvaren.domain.runtime.RelatedContent;
import com.welvaren.repository.runtime.RelatedContentRepository;

import java.io.InputStream;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Related content as stored: its records and, in the content storage, its bytes.
 */
@Service
@Transactional
public class RelatedContentService {

    @Autowired
    protected RelatedContentRepository relatedContentRepository;

    @Autowired
    protected ContentStorage contentStorage;

    public ContentStorage getContentStorage() {
        return contentStorage;
    }

    /**
     * @param data the bytes to store, or null for a link to an outside file
     */
    public RelatedContent createRelatedContent(User user, String name, String source, String sourceId, String taskId, String processInstanceId,
            String mimeType, InputStream data, String linkUrl, boolean relatedContent) {
        RelatedContent content = new RelatedContent();
        content.setName(name);
        content.setSource(source);
        content.setSourceId(sourceId);
        content.setTaskId(taskId);
        content.setProcessInstanceId(processInstanceId);
        content.setMimeType(mimeType);
        content.setLink(data == null);
        content.setLinkUrl(linkUrl);
        content.setRelatedContent(relatedContent);
        content.setCreated(new Date());
        content.setCreatedBy(user);
        content.setLastModified(content.getCreated());
        content.setLastModifiedBy(user);
        if (data != null) {
            content.setContentStoreId(contentStorage.createContentObject(data).getId());
        }
        return relatedContentRepository.save(content);
    }

    public RelatedContent getRelatedContent(Long relatedContentId) {
        return relatedContentRepository.findById(relatedContentId).orElse(null);
    }

    /**
     * The content that matches, oldest first.
     */
    public List<RelatedContent> find(Predicate<RelatedContent> criteria) {
        return relatedContentRepository.findAll().stream().filter(criteria).sorted(Comparator.comparing(RelatedContent::getCreated))
                .collect(Collectors.toList());
    }

    public void deleteRelatedContent(RelatedContent content) {
        if (content.getContentStoreId() != null) {
            contentStorage.deleteContentObject(content.getContentStoreId());
        }
        relatedContentRepository.delete(content);
    }
}
