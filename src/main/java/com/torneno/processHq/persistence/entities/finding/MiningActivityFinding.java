/*
 * Maps a finding subtype that records an activity and its occurrence count, in a table joined to
 * mining_insight_finding by finding_id. @OnDelete declares that join key with ON DELETE CASCADE,
 * so deleting the base row also removes this row in the database.
 */
package com.torneno.processHq.persistence.entities.finding;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

import org.hibernate.annotations.OnDelete;
import org.hibernate.annotations.OnDeleteAction;

/**
 * A finding on one activity and how often it occurred.
 */
@Entity
@Table(name = "mining_activity_finding")
@PrimaryKeyJoinColumn(name = "finding_id")
@OnDelete(action = OnDeleteAction.CASCADE)
public class MiningActivityFinding extends MiningInsightFinding {
    /**
     * Nullable and up to 4000 characters.
     */
    private String activity;
    /**
     * Boxed, so a finding can be stored without a count.
     */
    private Long numOccurrences;

    @Column(name = "activity", length = 4000)
    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    @Column(name = "num_occurrences")
    public Long getNumOccurrences() {
        return numOccurrences;
    }

    public void setNumOccurrences(Long numOccurrences) {
        this.numOccurrences = numOccurrences;
    }
}
