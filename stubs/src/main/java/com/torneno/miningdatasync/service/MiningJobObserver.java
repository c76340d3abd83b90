// Stand-in for the platform's callback run after each mining load job.
package com.torneno.miningdatasync.service;

public interface MiningJobObserver {
  void performPostAction(MiningJobPostUpdateInfo info) throws Exception;
}
