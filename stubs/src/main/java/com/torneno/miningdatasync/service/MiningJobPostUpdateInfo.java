// Stand-in for the platform's summary of a finished mining load job, handed to the observers.
package com.torneno.miningdatasync.service;

import com.torneno.miningdatasync.data.MiningProcess;
import java.util.Date;
import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class MiningJobPostUpdateInfo {
  private final MiningProcess miningProcess;
  /** True when the job created the event log (first load), false when it refreshed it. */
  private final boolean eventLogCreation;
  private final String initiatorUserUuid;
  private final Date jobStartDate;
  /** A custom field request in JSON made by the job, or null. */
  private final String customFieldRequestSerialized;
}
