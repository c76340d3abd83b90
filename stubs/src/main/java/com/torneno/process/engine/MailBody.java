// Stand-in for the platform's mail body templates: names the template a mail body is filled from.
package com.torneno.process.engine;

public final class MailBody {
  private MailBody() {
  }

  public static String getModernEmailPath(String templateName) {
    return "modern/" + templateName;
  }
}
