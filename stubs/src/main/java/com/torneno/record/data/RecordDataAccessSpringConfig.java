// Stand-in for the platform's record data access configuration; it only brings in the record beans.
package com.torneno.record.data;

import com.torneno.record.RecordCommonSpringConfig;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import(RecordCommonSpringConfig.class)
public class RecordDataAccessSpringConfig {
}
