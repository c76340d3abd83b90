/*
 * Maps a KPI field that selects one activity followed by another, with a nullable flag for direct
 * following. Its key, and so its equality with other fields, treats an unset flag the same as
 * false.
 */
package com.torneno.processHq.persistence.entities.customKpi.field;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "mining_kpi_field_sequence")
@PrimaryKeyJoinColumn(name = "kpi_field_id")
public class MiningKpiFieldSequence extends MiningKpiField {
    private String fromActivity;
    private String toActivity;
    /**
     * Boxed so the column can stay NULL. Only getMiningKpiKey turns it into a plain boolean.
     */
    private Boolean isDirectFollower;

    /**
     * A missing directness counts as not direct.
     */
    public record SequenceKey(String fromActivity, String toActivity, boolean isDirectFollower) implements MiningKpiKey {
    }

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

    @Column(name = "is_direct_follower")
    public Boolean getIsDirectFollower() {
        return isDirectFollower;
    }

    public void setIsDirectFollower(Boolean isDirectFollower) {
        this.isDirectFollower = isDirectFollower;
    }

    @Override
    @Transient
    public MiningKpiFieldType getFieldType() {
        return MiningKpiFieldType.SEQUENCE;
    }

    @Override
    @Transient
    public MiningKpiKey getMiningKpiKey() {
        // Boolean.TRUE.equals maps both null and false to false. Fields (A, B, null) and (A, B,
        // false) therefore have equal keys, are equal fields and hash alike, while (A, B, true)
        // differs.
        return new SequenceKey(fromActivity, toActivity, Boolean.TRUE.equals(isDirectFollower));
    }
}
