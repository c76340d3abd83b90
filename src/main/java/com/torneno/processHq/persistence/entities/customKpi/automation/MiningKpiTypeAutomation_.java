/*
 * Metamodel for MiningKpiTypeAutomation, which declares no attributes of its own and so only
 * inherits those of MiningKpiType_.
 */
package com.torneno.processHq.persistence.entities.customKpi.automation;

import com.torneno.processHq.persistence.entities.customKpi.MiningKpiType_;

import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(MiningKpiTypeAutomation.class)
public abstract class MiningKpiTypeAutomation_ extends MiningKpiType_ {}
