// Stand-in for the platform's names of encryption keys.
package com.torneno.core.crypto;

public enum KeyAlias {
  PROCESS_HQ_INSIGHT, PROCESS_HQ_INVESTIGATION, PROCESS_HQ_KPI, PROCESS_HQ_VIEW
}
