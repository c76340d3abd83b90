// Stand-in for the platform's shared persistence configuration: brings in the database, sessions and transactions.
package com.torneno.common.config;

import com.torneno.common.persistence.PersistenceSpringConfig;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import(PersistenceSpringConfig.class)
public class AppianPersistenceSpringConfig {
}
