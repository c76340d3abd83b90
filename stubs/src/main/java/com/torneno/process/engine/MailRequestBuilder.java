// Stand-in for the platform's mail builder: the body is the template name followed by the values it is filled with.
package com.torneno.process.engine;

import java.util.Map;

public class MailRequestBuilder {
  public MailRequest buildMailRequest(String[] recipients, String subject, String templatePath, Map<String, Object> properties) {
    return new MailRequest(recipients, subject, templatePath + " " + properties);
  }
}
