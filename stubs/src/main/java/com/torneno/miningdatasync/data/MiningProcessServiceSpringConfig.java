// Stand-in for the platform's Spring configuration that brings the mining process services.
package com.torneno.miningdatasync.data;

import com.torneno.miningdatasync.error.MiningProcessErrorSpringConfig;
import com.torneno.miningdatasync.service.MiningDataSyncServiceSpringConfig;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({MiningDataSyncServiceSpringConfig.class, MiningProcessErrorSpringConfig.class})
public class MiningProcessServiceSpringConfig {
}
