// Stand-in for the platform's access to the event logs held by the process-mining server.
package com.torneno.miningdatasync.service;

import com.torneno.processminingclient.service.EventLogStore;

public class MiningLoadJobApiHelper {
  public void deleteLog(String logId) {
    EventLogStore.remove(logId);
  }
}
