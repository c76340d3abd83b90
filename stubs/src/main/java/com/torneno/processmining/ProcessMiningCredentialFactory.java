// Stand-in for the platform's source of process-mining credentials.
package com.torneno.processmining;

import com.torneno.processminingclient.ProcessMiningCredential;

public interface ProcessMiningCredentialFactory {
  ProcessMiningCredential getProcessMiningCredential();
}
