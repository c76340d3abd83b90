// Stand-in for the platform's registration of the process-mining front end.
package com.torneno.oauth.inbound.authserver.clients.pm;

import java.net.URI;

/**
 * Where it is reached (system property phq.processMiningUri; the in-process stand-in by default).
 */
public class ProcessMiningFrontEndClientConfig {
  public URI getRegisteredRedirectUri() {
    String uri = System.getProperty("phq.processMiningUri", "http://localhost/process-mining");
    return uri == null ? null : URI.create(uri);
  }
}
