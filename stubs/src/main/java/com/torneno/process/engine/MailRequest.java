// Stand-in for the platform's mail request: sending prints the mail (recipients, subject, body) to standard output.
package com.torneno.process.engine;

import java.util.Arrays;

public class MailRequest {
  private final String[] recipients;
  private final String subject;
  private final String body;

  public MailRequest(String[] recipients, String subject, String body) {
    this.recipients = recipients;
    this.subject = subject;
    this.body = body;
  }

  public void execute() {
    System.out.println("MAIL to=" + Arrays.toString(recipients) + " subject=" + subject + " body=" + body);
  }
}
