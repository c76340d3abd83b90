// Stand-in for the platform's registry that turns a mining process error code into user text.
package com.torneno.miningdatasync.error;

import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.common.exceptions.LocaleFormatter;
import java.util.Locale;

public class MiningProcessErrorTransformerRegistry {
  /** The error code's message in the locale, with the process id as its argument. */
  public String getText(ErrorCode errorCode, Locale locale, Long miningProcessId) {
    return errorCode.getMessage(new LocaleFormatter(locale), miningProcessId);
  }
}
