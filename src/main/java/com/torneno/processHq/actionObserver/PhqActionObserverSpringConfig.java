/*
 * Publishes one PhqActionObserverSubjectImpl as the Spring bean for PhqActionObserverSubject, so
 * components injecting it share one registry.
 */
package com.torneno.processHq.actionObserver;

import com.torneno.processHq.actionObserver.observer.PhqActionObserverSubject;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class PhqActionObserverSpringConfig {

	@Bean
	PhqActionObserverSubject phqActionObserverSubject() {
		return new PhqActionObserverSubjectImpl();
	}
}
