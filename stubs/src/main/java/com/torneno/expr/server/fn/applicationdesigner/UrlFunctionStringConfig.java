// Stand-in for the platform's configuration of URL text functions.
package com.torneno.expr.server.fn.applicationdesigner;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class UrlFunctionStringConfig {
  @Bean
  public UrlEncodeUuid urlEncodeUuid() {
    return new UrlEncodeUuid();
  }
}
