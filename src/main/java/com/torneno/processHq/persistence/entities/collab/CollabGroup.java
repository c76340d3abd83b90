/*
 * Maps a comment thread row that owns its comments: saving or deleting the group cascades to them,
 * and a comment dropped from the list is deleted on flush. Each comment must reference this group
 * through collabGroup for its foreign key to be written.
 */
package com.torneno.processHq.persistence.entities.collab;

import com.torneno.processHq.persistence.entities.EntityCollections;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;

/**
 * The comment thread of an insight.
 */
@Entity
@Table(name = "collab_group")
public class CollabGroup {
    private Long id;
    private List<CollabComment> collabComments = new ArrayList<>();

    @Id
    @GeneratedValue
    @Column(name = "id", updatable = false, nullable = false)
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Ascending createdTs order applies when the list is loaded; entries added in memory keep
     * their insertion position until the next reload.
     */
    @OneToMany(mappedBy = "collabGroup", cascade = CascadeType.ALL, orphanRemoval = true)
    @OrderBy("createdTs")
    public List<CollabComment> getCollabComments() {
        return collabComments;
    }

    public void setCollabComments(List<CollabComment> collabComments) {
        this.collabComments = EntityCollections.replace(this.collabComments, collabComments);
    }

    @Override
    public String toString() {
        return "CollabGroup{" + "id=" + id + '}';
    }
}
