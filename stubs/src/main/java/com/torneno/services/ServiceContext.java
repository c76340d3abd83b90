// Stand-in for the platform's service context: who makes the current call, in which locale, time zone and calendar.
package com.torneno.services;

import java.util.Locale;
import java.util.TimeZone;
import lombok.Value;

@Value
public class ServiceContext {
  String name;
  Locale locale;
  TimeZone timeZone;
  String calendarID;
}
