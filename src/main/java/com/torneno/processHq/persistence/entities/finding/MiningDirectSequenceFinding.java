/*
 * Maps a finding subtype for a pair of activities where the second directly follows the first,
 * with an occurrence count. The row is joined by finding_id and removed in the database when its
 * base finding row is deleted.
 */
package com.torneno.processHq.persistence.entities.finding;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

import org.hibernate.annotations.OnDelete;
import org.hibernate.annotations.OnDeleteAction;

/**
 * A finding on one activity directly followed by another, and how often that occurred.
 */
@Entity
@Table(name = "mining_direct_seq_finding")
@PrimaryKeyJoinColumn(name = "finding_id")
@OnDelete(action = OnDeleteAction.CASCADE)
public class MiningDirectSequenceFinding extends MiningInsightFinding {
    /**
     * From and to are separate nullable columns, so the mapping itself does not require both ends
     * of the pair.
     */
    private String fromActivity;
    private String toActivity;
    /**
     * Boxed, so the count may be missing independently of the activities.
     */
    private Long numOccurrences;

    @Column(name = "from_activity", length = 4000)
    public String getFromActivity() {
        return fromActivity;
    }

    public void setFromActivity(String fromActivity) {
        this.fromActivity = fromActivity;
    }

    @Column(name = "to_activity", length = 4000)
    public String getToActivity() {
        return toActivity;
    }

    public void setToActivity(String toActivity) {
        this.toActivity = toActivity;
    }

    @Column(name = "num_occurrences")
    public Long getNumOccurrences() {
        return numOccurrences;
    }

    public void setNumOccurrences(Long numOccurrences) {
        this.numOccurrences = numOccurrences;
    }
}
