// Stand-in for the platform's Spring configuration of the process-mining API users: brings the
// mining process store and its helpers.
package com.torneno.miningdatasync.service;

import com.torneno.miningdatasync.data.MiningDataSyncDataSpringConfig;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import(MiningDataSyncDataSpringConfig.class)
public class ProcessMiningApiSpringConfig {
}
