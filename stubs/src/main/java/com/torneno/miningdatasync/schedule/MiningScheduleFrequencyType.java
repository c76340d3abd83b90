// Stand-in for the platform's frequency of a recurring mining sync.
package com.torneno.miningdatasync.schedule;

public enum MiningScheduleFrequencyType {
  DAILY, WEEKLY, MONTHLY
}
