// Stand-in for the platform's record configuration; it only brings in the record beans.
package com.torneno.record;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import(RecordCommonSpringConfig.class)
public class RecordSpringConfig {
}
