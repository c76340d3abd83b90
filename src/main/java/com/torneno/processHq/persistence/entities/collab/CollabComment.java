/*
 * Maps one comment row of a group with its author, creation time, body and attachments. The group
 * reference is required and lazy, and the group's list orders comments by createdTs. Attachments
 * are owned: saving the comment saves them, removing one from the list deletes it, and each must
 * point back at this comment for its collab_comment_id to be written.
 */
package com.torneno.processHq.persistence.entities.collab;

import com.torneno.processHq.persistence.entities.EntityCollections;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * One comment in a group. A deleted comment keeps its row, flagged by isDeleted.
 */
@Entity
@Table(name = "collab_comment")
public class CollabComment {
    private Long id;
    private CollabGroup collabGroup;
    private String body;
    private String createdByUuid;
    /**
     * CollabGroup orders its comments by this value, so it decides where the comment appears in
     * the thread.
     */
    private Long createdTs;
    /**
     * Wrapper type, so the column may hold null as well as true or false.
     */
    private Boolean isDeleted;
    private List<CollabAttachment> collabAttachments = new ArrayList<>();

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
    @JoinColumn(name = "collab_group_id", nullable = false)
    public CollabGroup getCollabGroup() {
        return collabGroup;
    }

    public void setCollabGroup(CollabGroup collabGroup) {
        this.collabGroup = collabGroup;
    }

    /**
     * The column definition limits the body to 4000 characters.
     */
    @Column(name = "body", length = 4000)
    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    @Column(name = "created_by_uuid", length = 255)
    public String getCreatedByUuid() {
        return createdByUuid;
    }

    public void setCreatedByUuid(String createdByUuid) {
        this.createdByUuid = createdByUuid;
    }

    @Column(name = "created_ts")
    public Long getCreatedTs() {
        return createdTs;
    }

    public void setCreatedTs(Long createdTs) {
        this.createdTs = createdTs;
    }

    @Column(name = "is_deleted")
    public Boolean getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(Boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    @OneToMany(mappedBy = "collabComment", cascade = CascadeType.ALL, orphanRemoval = true)
    public List<CollabAttachment> getCollabAttachments() {
        return collabAttachments;
    }

    public void setCollabAttachments(List<CollabAttachment> collabAttachments) {
        this.collabAttachments = EntityCollections.replace(this.collabAttachments, collabAttachments);
    }

    /**
     * Leaves out the body and the attachments, so printing stays short and does not load
     * attachments.
     */
    @Override
    public String toString() {
        return "CollabComment{" + "id=" + id + ", createdByUuid='" + createdByUuid + '\'' + ", createdTs=" + createdTs +
            ", isDeleted=" + isDeleted + '}';
    }
}
