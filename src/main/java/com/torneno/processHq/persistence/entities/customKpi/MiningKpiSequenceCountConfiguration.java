/*
 * Maps a count configuration that selects a pair of activities, from and to, with a flag for
 * whether the second must directly follow the first.
 */
package com.torneno.processHq.persistence.entities.customKpi;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Counts the occurrences of one activity followed by another, directly or not.
 */
@Entity
@Table(name = "mining_kpi_sequence_count_cfg")
public class MiningKpiSequenceCountConfiguration extends MiningKpiCountConfiguration {
    private String fromActivity;
    private String toActivity;
    /**
     * Boxed, so the column can hold NULL as well as true or false. Unlike the key of
     * MiningKpiFieldSequence, nothing here folds null into false.
     */
    private Boolean isDirectFollower;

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

    /**
     * No nullable = false here, so a configuration may be saved with the flag unset.
     */
    @Column(name = "is_direct_follower")
    public Boolean getIsDirectFollower() {
        return isDirectFollower;
    }

    public void setIsDirectFollower(Boolean isDirectFollower) {
        this.isDirectFollower = isDirectFollower;
    }
}
