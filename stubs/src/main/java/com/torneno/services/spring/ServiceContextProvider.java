// Stand-in for the platform's provider of the current call's service context; locale, time zone and calendar are settable, defaults from the JVM.
package com.torneno.services.spring;

import com.torneno.services.ServiceContext;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.Supplier;
import lombok.Setter;

@Setter
public class ServiceContextProvider {
  private Supplier<String> currentUsername = () -> null;
  private Locale locale;
  private TimeZone timeZone;
  private String calendarId = "gregorian";

  public ServiceContext get() {
    return new ServiceContext(currentUsername.get(), locale != null ? locale : Locale.getDefault(),
        timeZone != null ? timeZone : TimeZone.getDefault(), calendarId);
  }
}
