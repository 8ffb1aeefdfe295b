/*
 * Creates, reads, locks, checks out, versions, renames and deletes related content records,
 * keeping any bytes in the content storage with the record's content store id pointing at them.
 * Each change sets fields on the given or loaded record and saves it through the repository, and
 * the boolean methods return true once saved. A record made without bytes is a link with no store
 * id, so deletion only touches the storage when an id is present. An expired lock is released when
 * the content is read through getRelatedContentFetchLockAndCheckoutOwner.
 */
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
        // A record is a link exactly when no bytes are given; linkUrl is stored either way.
        content.setLink(data == null);
        content.setLinkUrl(linkUrl);
        content.setRelatedContent(relatedContent);
        content.setCreated(new Date());
        content.setCreatedBy(user);
        // Last modified starts equal to the creation time, as the same Date object.
        content.setLastModified(content.getCreated());
        content.setLastModifiedBy(user);
        if (data != null) {
            // The bytes go to storage before the record is saved, and only the id of the new
            // storage object is kept on the record.
            content.setContentStoreId(contentStorage.createContentObject(data).getId());
        }
        return relatedContentRepository.save(content);
    }

    public RelatedContent getRelatedContent(Long relatedContentId) {
        // Returns null rather than throwing when no record has the id.
        return relatedContentRepository.findById(relatedContentId).orElse(null);
    }

    /**
     * The content with its lock and checkout owners; a lock that has expired is released first.
     */
    public RelatedContent getRelatedContentFetchLockAndCheckoutOwner(Long relatedContentId) {
        RelatedContent content = getRelatedContent(relatedContentId);
        // Released only when the expiration is already past; a lock with no expiration stays in
        // place.
        if (content != null && content.isLocked() && content.getLockExpiration() != null && content.getLockExpiration().before(new Date())) {
            unlock(content);
        }
        return content;
    }

    public boolean lockContent(RelatedContent content, int timeoutSeconds, User user) {
        content.setLocked(true);
        content.setLockDate(new Date());
        // The timeout is widened to long before multiplying, so large values don't overflow int:
        // 3600 seconds gives an expiration 3,600,000 ms after the lock date.
        content.setLockExpiration(new Date(content.getLockDate().getTime() + timeoutSeconds * 1000L));
        content.setLockOwner(user);
        relatedContentRepository.save(content);
        return true;
    }

    public boolean unlock(RelatedContent content) {
        content.setLocked(false);
        // Every lock field is cleared, so a later read sees no owner or expiration.
        content.setLockDate(null);
        content.setLockExpiration(null);
        content.setLockOwner(null);
        relatedContentRepository.save(content);
        return true;
    }

    public boolean checkout(RelatedContent content, User user, boolean toLocal) {
        content.setCheckedOut(true);
        content.setCheckedOutToLocal(toLocal);
        content.setCheckoutDate(new Date());
        content.setCheckoutOwner(user);
        relatedContentRepository.save(content);
        return true;
    }

    public boolean uncheckout(RelatedContent content) {
        content.setCheckedOut(false);
        content.setCheckedOutToLocal(false);
        content.setCheckoutDate(null);
        content.setCheckoutOwner(null);
        relatedContentRepository.save(content);
        return true;
    }

    /**
     * Makes the content's next major version, which a document without a label starts at 2.0; the
     * content stays checked out when asked.
     */
    public boolean checkin(RelatedContent content, String comment, boolean keepCheckedOut) {
        // Only the part before the first dot counts: label 2.3 gives 3.0, label 5 gives 6.0, and
        // no label is read as 1 and gives 2.0.
        String major = content.getVersionLabel() == null ? "1" : content.getVersionLabel().split("\\.")[0];
        content.setVersionLabel((Integer.parseInt(major) + 1) + ".0");
        // When checkout ends, uncheckout saves the new label together with the cleared checkout
        // fields, so each path saves once.
        if (!keepCheckedOut) {
            return uncheckout(content);
        }
        relatedContentRepository.save(content);
        return true;
    }

    /**
     * Stores new bytes of the content.
     *
     * @param mimeType the new type, or null to keep it
     */
    public void updateRelatedContentData(Long relatedContentId, String contentStoreId, InputStream data, String mimeType, User user) {
        // orElseThrow without a supplier throws NoSuchElementException for an unknown id, before
        // storage is touched.
        RelatedContent content = relatedContentRepository.findById(relatedContentId).orElseThrow();
        // The store id comes from the caller, not from the record, so the caller must pass the one
        // this record points at.
        contentStorage.updateContentObject(contentStoreId, data);
        if (mimeType != null) {
            content.setMimeType(mimeType);
        }
        content.setLastModified(new Date());
        content.setLastModifiedBy(user);
        relatedContentRepository.save(content);
    }

    public void updateName(Long relatedContentId, String name) {
        RelatedContent content = relatedContentRepository.findById(relatedContentId).orElseThrow();
        content.setName(name);
        relatedContentRepository.save(content);
    }

    /**
     * The content that matches, oldest first.
     */
    public List<RelatedContent> find(Predicate<RelatedContent> criteria) {
        // Every record is loaded and tested against the criteria, then the matches are sorted by
        // creation time.
        return relatedContentRepository.findAll().stream().filter(criteria).sorted(Comparator.comparing(RelatedContent::getCreated))
                .collect(Collectors.toList());
    }

    public void deleteRelatedContent(RelatedContent content) {
        if (content.getContentStoreId() != null) {
            // Bytes are removed from storage before the record; a link has no store id and skips
            // this.
            contentStorage.deleteContentObject(content.getContentStoreId());
        }
        relatedContentRepository.delete(content);
    }
}
