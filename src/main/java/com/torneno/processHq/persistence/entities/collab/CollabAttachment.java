/*
 * Maps a single attachment row that links one comment to a document id, using property access like
 * the other entities. The comment reference is required and lazy, and the comment's attachment
 * collection cascades to it.
 */
package com.torneno.processHq.persistence.entities.collab;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * A document attached to a comment, by its document id.
 */
@Entity
@Table(name = "collab_attachment")
public class CollabAttachment {
    private Long id;
    private CollabComment collabComment;
    private Long attachmentDocId;

    @Id
    @GeneratedValue
    @Column(name = "id", updatable = false, nullable = false)
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "collab_comment_id", nullable = false)
    public CollabComment getCollabComment() {
        return collabComment;
    }

    public void setCollabComment(CollabComment collabComment) {
        this.collabComment = collabComment;
    }

    /**
     * A bare number rather than an association, so no document entity is loaded or cascaded from
     * here.
     */
    @Column(name = "attachment_doc_id")
    public Long getAttachmentDocId() {
        return attachmentDocId;
    }

    public void setAttachmentDocId(Long attachmentDocId) {
        this.attachmentDocId = attachmentDocId;
    }
}
