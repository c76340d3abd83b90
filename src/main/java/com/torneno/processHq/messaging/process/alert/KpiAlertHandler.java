/*
 * Contract for KPI alert handlers. getAlertInfoOrNull evaluates one KPI's aggregation result and
 * returns alert info only on a threshold breach. buildMailRequest turns that info into an email,
 * and getSupportedKpiType names the KPI type class the provider routes to the handler.
 */
package com.torneno.processHq.messaging.process.alert;

import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.process.engine.MailRequest;
import com.torneno.processHq.messaging.process.MiningProcessUpdatedKpiAlertKafkaConsumer;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpiType;
import com.torneno.processminingclient.generated.model.AggregationResultV3;

public interface KpiAlertHandler {
    KpiEmailAlertInfo getAlertInfoOrNull(MiningKpi miningKpi, AggregationResultV3 requestResult, MiningProcessUpdatedKpiAlertKafkaConsumer.ScopeStatistics scopeStatistics);
    MailRequest buildMailRequest(KpiEmailAlertInfo kpiEmailAlertInfo, String[] securedSubscribers, MiningProcess miningProcess, AlertingHelpers.AlertingTimePeriod startAndEndTime);
    Class<? extends MiningKpiType> getSupportedKpiType();
}
