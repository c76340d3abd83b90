/*
 * Builds the Hibernate projection query behind the investigation grid. The Field constants list
 * the projected columns, and the anonymous transformer reads each result tuple by constant ordinal
 * into a ProcessMiningInvestigationGridProjection. ID is a group property, so rows are grouped per
 * investigation and NUM_INSIGHTS counts the joined insight ids for each one. For that reason the
 * caller must create the "insight" alias. getInvestigationGridProjections builds the criteria from
 * Field, lets the caller add restrictions and paging, then lists the results.
 */
package com.torneno.processHq.persistence.entities;

import com.torneno.core.expr.portable.cdt.InvestigationGoal;
import com.torneno.rdbms.AbstractProjection;
import com.torneno.type.cdt.value.ProcessMiningInvestigationGridProjection;

import java.sql.Timestamp;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Projection;
import org.hibernate.criterion.Projections;
import org.hibernate.transform.BasicTransformerAdapter;

public class InvestigationGridProjection extends AbstractProjection {

    /**
     * The transformer indexes tuples by ordinal(), so the declaration order must match tuple
     * order; reordering or inserting a constant shifts every index.
     */
    private enum Field implements AbstractProjection.ProjectionFieldSupplier {
        ID(() -> Projections.groupProperty("id")),
        NAME(() -> Projections.property("name")),
        GOAL_BYTE(() -> Projections.property("goalByte")),
        NUM_CASES(() -> Projections.property("numCases")),
        /**
         * Counting a column skips nulls, so with a left outer join an investigation without
         * insights yields 0.
         */
        NUM_INSIGHTS(() -> Projections.count("insight.id")),
        ANALYSIS_START_TIME(() -> Projections.property("analysisStartTs")),
        ANALYSIS_END_TIME(() -> Projections.property("analysisEndTs"));

        private final transient Supplier<Projection> projectionFunc;

        Field(Supplier<Projection> projectionFunc) {
            this.projectionFunc = projectionFunc;
        }

        @Override
        public Projection getProjection() {
            return projectionFunc.get();
        }
    }

    public InvestigationGridProjection(Supplier<Session> sessionSupplier, String entityName) {
        super(sessionSupplier, entityName, new BasicTransformerAdapter() {
            @Override
            public Object transformTuple(Object[] tuple, String[] aliases) {
                ProcessMiningInvestigationGridProjection investigation = new ProcessMiningInvestigationGridProjection();
                investigation.setId((Long) tuple[Field.ID.ordinal()]);
                investigation.setName((String) tuple[Field.NAME.ordinal()]);
                // The stored byte maps to InvestigationGoalType, then by constant name to
                // InvestigationGoal. Both enums must share names, or valueOf throws
                // IllegalArgumentException.
                InvestigationGoalType investigationGoalType = InvestigationGoalType.valueOf((Byte) tuple[Field.GOAL_BYTE.ordinal()]);
                investigation.setGoal(InvestigationGoal.valueOf(investigationGoalType.name()));
                investigation.setNumCases((Long) tuple[Field.NUM_CASES.ordinal()]);
                investigation.setNumInsights((Long) tuple[Field.NUM_INSIGHTS.ordinal()]);
                // timestamps returned as milliseconds since epoch, so we convert numerics to timestamps
                investigation.setAnalysisStartTs(new Timestamp((Long) tuple[Field.ANALYSIS_START_TIME.ordinal()]));
                // A null start or end value fails with NullPointerException when unboxed for the
                // Timestamp(long) constructor.
                investigation.setAnalysisEndTs(new Timestamp((Long) tuple[Field.ANALYSIS_END_TIME.ordinal()]));
                return investigation;
            }
        });
    }

    /**
     * A null customizer leaves the criteria with only the projections, so every row of the entity
     * is returned without paging.
     */
    protected List<ProcessMiningInvestigationGridProjection> getInvestigationGridProjections(Consumer<Criteria> criteriaCustomizer) {
        Criteria pageCriteria = makeProjectionCriteria(Field.class);
        if (criteriaCustomizer != null) {
            criteriaCustomizer.accept(pageCriteria);
        }
        return pageCriteria.list();
    }

}
