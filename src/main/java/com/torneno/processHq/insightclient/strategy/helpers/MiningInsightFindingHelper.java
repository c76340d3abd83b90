/*
 * Maps stored insight findings (categorical attribute, activity, direct sequence) onto the mining
 * client's factor model: a FactorType, the factor-type list for a discover-impact-factors request,
 * a blank factor object, and a check of whether a returned impact factor describes the same thing
 * as a finding. Each method dispatches by instanceof over those three finding subclasses. For any
 * other non-null subclass, factorTypeForFinding and impactFactorTypesForFinding throw
 * UnsupportedOperationException, isImpactFactorForFinding returns false and
 * getImpactFactorForFinding falls back to a categorical factor. Activity and sequence findings
 * count as structural; containsStructuralFactor reports whether the given finding or any finding
 * stored on the insight is one.
 */
package com.torneno.processHq.insightclient.strategy.helpers;

import com.torneno.processHq.insightclient.models.FactorType;
import com.torneno.processHq.persistence.entities.MiningInsight;
import com.torneno.processHq.persistence.entities.finding.MiningActivityFinding;
import com.torneno.processHq.persistence.entities.finding.MiningCategoricalAttributeFinding;
import com.torneno.processHq.persistence.entities.finding.MiningDirectSequenceFinding;
import com.torneno.processHq.persistence.entities.finding.MiningInsightFinding;
import com.torneno.processminingclient.generated.model.ActivityFactor;
import com.torneno.processminingclient.generated.model.CategoricalFactor;
import com.torneno.processminingclient.generated.model.DiscoverImpactFactorsRequestFactorTypesInner;
import com.torneno.processminingclient.generated.model.FollowerFactor;
import com.torneno.processminingclient.generated.model.ImpactFactorData;

import java.util.List;
import java.util.Objects;

import org.springframework.util.CollectionUtils;

public final class MiningInsightFindingHelper {
    private MiningInsightFindingHelper() {
    }

    public static FactorType factorTypeForFinding(MiningInsightFinding finding) {
        if (finding instanceof MiningCategoricalAttributeFinding) {
            return FactorType.ATTRIBUTE;
        } else if (finding instanceof MiningActivityFinding) {
            return FactorType.ACTIVITY;
        } else if (finding instanceof MiningDirectSequenceFinding) {
            return FactorType.SEQUENCE;
        }
        // A null finding fails every instanceof test, so it reaches getClass() here and raises
        // NullPointerException instead of this exception.
        throw new UnsupportedOperationException("No getFactorDetails support for finding type: " + finding.getClass().getSimpleName());
    }

    /**
     * Only the attribute name, the activity, or the from/to pair is handed to
     * DiscoverImpactFactorsStrategyHelper; an attribute finding's value plays no part in the
     * requested factor types.
     */
    public static List<DiscoverImpactFactorsRequestFactorTypesInner> impactFactorTypesForFinding(MiningInsightFinding finding) {
        if (finding instanceof MiningCategoricalAttributeFinding attributeFinding) {
            return DiscoverImpactFactorsStrategyHelper.categoricalAttributeFactorType(attributeFinding.getAttributeName());
        } else if (finding instanceof MiningActivityFinding activityFinding) {
            return DiscoverImpactFactorsStrategyHelper.activityFactorType(activityFinding.getActivity());
        } else if (finding instanceof MiningDirectSequenceFinding sequenceFinding) {
            return DiscoverImpactFactorsStrategyHelper.followerFactorType(sequenceFinding.getFromActivity(), sequenceFinding.getToActivity());
        }
        throw new UnsupportedOperationException("No getFactorDetails support for finding type: " + finding.getClass().getSimpleName());
    }

    /**
     * Short-circuits, so the insight's findings are read only when the given finding itself is a
     * categorical attribute finding; the given finding need not belong to the insight.
     */
    public static boolean containsStructuralFactor(MiningInsight miningInsight, MiningInsightFinding miningInsightFinding) {
        return findingIsStructural(miningInsightFinding) || findingsInInsightHaveStructuralFactor(miningInsight);
    }

    private static boolean findingsInInsightHaveStructuralFactor(MiningInsight miningInsight) {
        // CollectionUtils.isEmpty treats a null and an empty findings collection alike, returning
        // false before any stream is opened.
        return !CollectionUtils.isEmpty(miningInsight.getInsightFindings())
                && miningInsight.getInsightFindings().stream().anyMatch(MiningInsightFindingHelper::findingIsStructural);
    }

    /**
     * Categorical attribute findings are never structural; only activity and direct sequence
     * findings are.
     */
    private static boolean findingIsStructural(MiningInsightFinding finding) {
        return finding instanceof MiningActivityFinding
                || finding instanceof MiningDirectSequenceFinding;
    }

    /**
     * The factor arrives wrapped, so its actual instance is unwrapped first. A match needs both
     * kinds to line up, so an activity finding against a CategoricalFactor falls through to false.
     * Objects.equals makes two null names compare equal.
     */
    public static boolean isImpactFactorForFinding(ImpactFactorData impactFactor, MiningInsightFinding finding) {
        Object actualFactor = impactFactor.getImpactFactor().getActualInstance();
        if (finding instanceof MiningCategoricalAttributeFinding attributeFinding
                && actualFactor instanceof CategoricalFactor attributeFactor) {
            // Both name and value must agree: a finding for attribute "region" with value "EU"
            // matches a CategoricalFactor with that name and value, but not one whose value is
            // "US".
            return Objects.equals(attributeFinding.getAttributeName(), attributeFactor.getAttributeName())
                    && Objects.equals(attributeFinding.getAttributeValue(), attributeFactor.getValue());
        } else if (finding instanceof MiningActivityFinding activityFinding
                && actualFactor instanceof ActivityFactor activityFactor) {
            return Objects.equals(activityFinding.getActivity(), activityFactor.getActivityName());
        } else if (finding instanceof MiningDirectSequenceFinding sequenceFinding
                && actualFactor instanceof FollowerFactor followerFactor) {
            // Direction matters: a finding from A to B does not match a follower factor from B to
            // A.
            return Objects.equals(sequenceFinding.getFromActivity(), followerFactor.getFromActivity())
                    && Objects.equals(sequenceFinding.getToActivity(), followerFactor.getToActivity());
        }
        return false;
    }
    /**
     * Returns a new, unpopulated factor of the class matching the finding; categorical findings,
     * any other type and null all yield CategoricalFactor.
     */
    public static Object getImpactFactorForFinding(MiningInsightFinding miningInsightFinding) {
        if (miningInsightFinding instanceof MiningActivityFinding) {
            return new ActivityFactor();
        } else if (miningInsightFinding instanceof MiningDirectSequenceFinding) {
            return new FollowerFactor();
        }
        return new CategoricalFactor();
    }
}
