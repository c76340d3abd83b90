// Stand-in for the platform's names of data-object operation metrics.
package com.torneno.monitoring;

public enum MdoMetricName {
  READ
}
