// Stand-in for the host's action observers: one for view and one for insight creation, each prints what it is told.
package com.torneno.host;

import com.torneno.generation.data.PipelineDataObserver;
import com.torneno.generation.services.GenerationPipelineController;
import com.torneno.processHq.actionObserver.observer.PhqAction;
import com.torneno.processHq.actionObserver.observer.PhqActionObserver;
import com.torneno.processHq.actionObserver.observer.PhqActionObserverSubject;

import java.util.TreeMap;
import java.util.Map;
import org.springframework.context.annotation.Configuration;

@Configuration
public class HostActionObserverSpringConfig {
  public HostActionObserverSpringConfig(PhqActionObserverSubject subject) {
    for (PhqAction action : new PhqAction[] {PhqAction.VIEW_CREATION, PhqAction.INSIGHT_CREATION}) {
      subject.register(action, new PhqActionObserver(new GenerationPipelineController() {
        @Override
        public void run(Object input, PipelineDataObserver dataObserver) {
          System.out.println("observed " + action + " " + new TreeMap<>((Map<?, ?>) input));
        }
      }) { });
    }
  }
}
