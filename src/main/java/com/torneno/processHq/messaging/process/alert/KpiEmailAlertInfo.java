package com.torneno.processHq.messaging.process.alert;

import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;

/**
 * DTO that holds information about the KPI for use in email generation.
 * @param miningKpi Config representing the Custom KPI
 * @param violationValue The value which the KPI was evaluated to.
 */
public record KpiEmailAlertInfo(MiningKpi miningKpi, Number violationValue){}
