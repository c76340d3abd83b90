// Stand-in for the platform's stored sync error of a mining process.
package com.torneno.miningdatasync.error;

import com.torneno.suiteapi.common.exceptions.ErrorCode;
import java.util.Locale;
import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class MiningProcessError {
  private final ErrorCode errorCode;

  public String getTranslatedText(Locale locale, MiningProcessErrorTransformerRegistry registry, Long miningProcessId) {
    return registry.getText(errorCode, locale, miningProcessId);
  }
}
