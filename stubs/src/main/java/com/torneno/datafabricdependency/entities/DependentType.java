// Stand-in for the platform's kinds of object that depend on a record type.
package com.torneno.datafabricdependency.entities;

public enum DependentType {
  MINING_PROCESS
}
