/*
 * Turns a KPI into the matching finding by reading only the first of its fields: an activity KPI
 * yields an activity finding, and a sequence KPI yields a direct sequence finding. A repetition is
 * a sequence whose from and to activities are equal. Each method returns null for a null KPI or
 * one of another kind, relying on KpiTypeHelper for the kind check.
 */
package com.torneno.processHq.insightclient.strategy.helpers;

import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiField;
import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiFieldActivity;
import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiFieldSequence;
import com.torneno.processHq.persistence.entities.finding.MiningActivityFinding;
import com.torneno.processHq.persistence.entities.finding.MiningDirectSequenceFinding;

import java.util.Objects;

public final class KpiToFindingHelper {

    private KpiToFindingHelper() {}

    /**
     * The instanceof check repeats the first-field test of KpiTypeHelper and binds the typed field
     * so its activity can be copied.
     */
    public static MiningActivityFinding convertKpiToActivityFinding(final MiningKpi miningKpi) {
        if (!KpiTypeHelper.isActivityKpi(miningKpi)) {
            return null;
        }

        final MiningKpiField kpiField = miningKpi.getFields().stream().findFirst().orElse(null);
        if (kpiField instanceof final MiningKpiFieldActivity activityField) {
            final MiningActivityFinding activityFinding = new MiningActivityFinding();
            activityFinding.setActivity(activityField.getActivity());
            return activityFinding;
        }

        return null;
    }

    /**
     * Copies both activities of the first field into a new direct sequence finding.
     */
    public static MiningDirectSequenceFinding convertKpiToSequenceFinding(final MiningKpi miningKpi) {
        if (!KpiTypeHelper.isSequenceKpi(miningKpi)) {
            return null;
        }

        final MiningKpiField kpiField = miningKpi.getFields().stream().findFirst().orElse(null);
        if (kpiField instanceof final MiningKpiFieldSequence sequenceField) {
            final MiningDirectSequenceFinding sequenceFinding = new MiningDirectSequenceFinding();
            sequenceFinding.setFromActivity(sequenceField.getFromActivity());
            sequenceFinding.setToActivity(sequenceField.getToActivity());
            return sequenceFinding;
        }

        return null;
    }

    /**
     * A sequence from Review to Review is returned, while Review to Approve gives null.
     * Objects.equals also counts two null activities as a repetition.
     */
    public static MiningDirectSequenceFinding convertKpiToRepetitionFinding(final MiningKpi miningKpi) {
        final MiningDirectSequenceFinding sequenceFinding = convertKpiToSequenceFinding(miningKpi);
        return sequenceFinding != null && Objects.equals(sequenceFinding.getFromActivity(), sequenceFinding.getToActivity())
                ? sequenceFinding
                : null;
    }
}
