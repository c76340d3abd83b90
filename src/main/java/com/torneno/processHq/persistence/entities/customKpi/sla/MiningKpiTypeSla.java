/*
 * Maps the service-level KPI type: a duration limit with its unit, and a flag that chooses
 * violating cases. The duration and flag are plain columns. The unit is a nullable byte code
 * converted through the private Byte accessors. Equality compares all three once MiningKpiType has
 * confirmed the same class.
 */
package com.torneno.processHq.persistence.entities.customKpi.sla;

import com.torneno.processHq.persistence.entities.customKpi.MiningKpiType;

import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * A service level: the cases that take longer than the duration (violation) or not.
 */
@Entity
@Table(name = "mining_kpi_type_sla")
@PrimaryKeyJoinColumn(name = "kpi_type_id")
public class MiningKpiTypeSla extends MiningKpiType {
    /**
     * Boxed and nullable. The number is read together with durationUnitOption, so 2.0 means two of
     * whatever that unit is.
     */
    private Double duration;
    /**
     * Primitive in a non-null column, so a new instance holds false until it is set.
     */
    private boolean violation;
    /**
     * Transient as an enum; it is stored only as the byte code in duration_unit_option.
     */
    private KpiSlaDurationUnitOption durationUnitOption;

    @Column(name = "duration")
    public Double getDuration() {
        return duration;
    }

    public void setDuration(Double duration) {
        this.duration = duration;
    }

    @Column(name = "is_violation", nullable = false)
    public boolean isViolation() {
        return violation;
    }

    public void setViolation(boolean violation) {
        this.violation = violation;
    }

    @Transient
    public KpiSlaDurationUnitOption getDurationUnitOption() {
        return durationUnitOption;
    }

    public void setDurationUnitOption(KpiSlaDurationUnitOption durationUnitOption) {
        this.durationUnitOption = durationUnitOption;
    }

    /**
     * A null code reads back as DAYS.
     */
    @Column(name = "duration_unit_option")
    private Byte getDurationUnitOptionByte() {
        // An unset unit is written as NULL rather than as a default code.
        return durationUnitOption != null ? durationUnitOption.getCode() : null;
    }

    private void setDurationUnitOptionByte(Byte code) {
        setDurationUnitOption(KpiSlaDurationUnitOption.valueOf(code));
    }

    @Override
    public boolean equals(Object o) {
        // Rules out null and any other class before the cast.
        if (!super.equals(o)) {
            return false;
        }
        MiningKpiTypeSla that = (MiningKpiTypeSla) o;
        // Objects.equals on a Double uses Double.equals, which compares bit patterns. NaN
        // therefore equals NaN, while 0.0 and -0.0 are not equal.
        return violation == that.violation && Objects.equals(duration, that.duration) &&
            durationUnitOption == that.durationUnitOption;
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes the boolean and hashes the Double the same way Double.equals compares
        // it, which keeps the hash consistent with equals.
        return Objects.hash(super.hashCode(), duration, violation, durationUnitOption);
    }

    @Override
    public String toString() {
        return "MiningKpiTypeSla{" + "id=" + getId() + ", duration=" + duration + ", violation=" + violation +
            ", durationUnitOption=" + durationUnitOption + '}';
    }
}
