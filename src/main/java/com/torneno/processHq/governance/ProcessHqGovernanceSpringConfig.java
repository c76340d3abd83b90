package com.torneno.processHq.governance;

import com.torneno.processHq.governance.monitoring.ProcessHqGovernanceMonitoringSpringConfig;
import com.torneno.processHq.governance.service.ProcessHqGovernanceServiceSpringConfig;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Contains necessary Process HQ Governance imports and definitions
 */
@Configuration
@Import({ ProcessHqGovernanceMonitoringSpringConfig.class, ProcessHqGovernanceServiceSpringConfig.class })
public class ProcessHqGovernanceSpringConfig {}
