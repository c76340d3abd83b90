/*
 * Lists the three kinds of KPI field: attribute, sequence and activity.
 */
package com.torneno.processHq.persistence.entities.customKpi.field;

public enum MiningKpiFieldType {
    ATTRIBUTE,
    SEQUENCE,
    ACTIVITY
}
