// Stand-in for the platform's day of week of a weekly mining sync.
package com.torneno.miningdatasync.schedule;

public enum MiningScheduleWeekDay {
  MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY, SUNDAY
}
