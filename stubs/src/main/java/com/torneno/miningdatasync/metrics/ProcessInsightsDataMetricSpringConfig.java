// Stand-in for the platform's Spring configuration of the process insights data metrics; the
// stand-in collects none.
package com.torneno.miningdatasync.metrics;

import org.springframework.context.annotation.Configuration;

@Configuration
public class ProcessInsightsDataMetricSpringConfig {
}
