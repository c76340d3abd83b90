/*
 * Maps a KPI field that selects one activity. Its key wraps only that name, so two activity fields
 * are equal exactly when their names are.
 */
package com.torneno.processHq.persistence.entities.customKpi.field;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "mining_kpi_field_activity")
@PrimaryKeyJoinColumn(name = "kpi_field_id")
public class MiningKpiFieldActivity extends MiningKpiField {
    /**
     * Nullable and up to 4000 characters. It is the only input to this field's equality and hash.
     */
    private String activity;

    /**
     * A record, so equals and hashCode come from the activity component and accept null. Two
     * fields with no activity give equal keys.
     */
    public record ActivityKey(String activity) implements MiningKpiKey {
    }

    @Column(name = "activity", length = 4000)
    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    @Override
    @Transient
    public MiningKpiFieldType getFieldType() {
        return MiningKpiFieldType.ACTIVITY;
    }

    @Override
    @Transient
    public MiningKpiKey getMiningKpiKey() {
        // A new key is built on each call, so it always reflects the current activity.
        return new ActivityKey(activity);
    }
}
