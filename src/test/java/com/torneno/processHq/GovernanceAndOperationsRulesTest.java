package com.torneno.processHq;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torneno.generation.services.GenerationPipelineController;
import com.torneno.processHq.actionObserver.PhqActionObserverSubjectImpl;
import com.torneno.processHq.actionObserver.observer.PhqAction;
import com.torneno.processHq.actionObserver.observer.PhqActionObserver;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/** The rules the action observers rest on (J33): per action, once per observer, after commit only. */
class GovernanceAndOperationsRulesTest {

  @Test
  void observersRunPerActionOnceAndOnlyAfterCommit() {
    List<Object> seen = new ArrayList<>();
    PhqActionObserver observer = new PhqActionObserver(new GenerationPipelineController() {
      @Override
      public void run(Object input, com.torneno.generation.data.PipelineDataObserver dataObserver) {
        seen.add(input);
      }
    }) { };
    PhqActionObserverSubjectImpl subject = new PhqActionObserverSubjectImpl();
    subject.register(PhqAction.VIEW_CREATION, observer);
    subject.register(PhqAction.VIEW_CREATION, observer);
    subject.register(null, observer);
    subject.notifyObservers(PhqAction.VIEW_CREATION, Map.of("scopeId", 1L));
    subject.notifyObservers(PhqAction.INSIGHT_CREATION, Map.of("miningInsightId", 2L));
    assertEquals(List.of(Map.of("scopeId", 1L)), seen);

    TransactionSynchronizationManager.initSynchronization();
    TransactionSynchronizationManager.setActualTransactionActive(true);
    try {
      subject.notifyObservers(PhqAction.VIEW_CREATION, Map.of("scopeId", 3L));
      subject.notifyObservers(PhqAction.VIEW_CREATION, Map.of("scopeId", 4L));
      assertEquals(1, seen.size());
      List<TransactionSynchronization> synchronizations = TransactionSynchronizationManager.getSynchronizations();
      synchronizations.get(0).afterCompletion(TransactionSynchronization.STATUS_ROLLED_BACK);
      synchronizations.get(1).afterCommit();
    } finally {
      TransactionSynchronizationManager.setActualTransactionActive(false);
      TransactionSynchronizationManager.clearSynchronization();
    }
    assertEquals(List.of(Map.of("scopeId", 1L), Map.of("scopeId", 4L)), seen);

    subject.deregister(PhqAction.VIEW_CREATION, observer);
    subject.notifyObservers(PhqAction.VIEW_CREATION, Map.of("scopeId", 5L));
    assertEquals(2, seen.size());
  }
}
