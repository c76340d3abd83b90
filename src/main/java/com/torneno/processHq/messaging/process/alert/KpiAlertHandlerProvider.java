/*
 * Routes a KPI to the alert handler registered for its type class.
 */
package com.torneno.processHq.messaging.process.alert;

import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpiType;
import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

public class KpiAlertHandlerProvider {
	private final ImmutableMap<Class<? extends MiningKpiType>, KpiAlertHandler> handlerMap;

	KpiAlertHandlerProvider(List<KpiAlertHandler> handlers) {

	// Each handler is keyed by its supported type; if two handlers report the same type,
	// Collectors.toMap throws IllegalStateException during construction.
	this.handlerMap = ImmutableMap.copyOf(handlers.stream().collect(Collectors.toMap(KpiAlertHandler::getSupportedKpiType, Function.identity())));
    }

	public KpiAlertHandler getHandlerForKpi(MiningKpi miningKpi) {
		// The lookup uses the KPI type's exact runtime class, so a subclass of a registered type
		// finds no handler and gets null.
		return handlerMap.getOrDefault(miningKpi.getKpiType().getClass(), null);
	}
}
