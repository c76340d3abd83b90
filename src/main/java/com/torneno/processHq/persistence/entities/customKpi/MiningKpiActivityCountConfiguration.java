/*
 * Maps a count configuration that stores the single activity name whose occurrences are counted,
 * next to the columns it inherits from MiningKpiCountConfiguration.
 */
package com.torneno.processHq.persistence.entities.customKpi;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Counts the occurrences of one activity.
 */
@Entity
@Table(name = "mining_kpi_activity_count_cfg")
public class MiningKpiActivityCountConfiguration extends MiningKpiCountConfiguration {
    /**
     * Nullable and up to 4000 characters. The mapping does not require an activity to be set.
     */
    private String activity;

    @Column(name = "activity", length = 4000)
    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }
}
