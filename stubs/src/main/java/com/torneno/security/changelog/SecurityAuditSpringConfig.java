// Stand-in for the platform's security audit configuration; it only brings in the security beans.
package com.torneno.security.changelog;

import com.torneno.security.SecuritySpringConfig;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import(SecuritySpringConfig.class)
public class SecurityAuditSpringConfig {
}
