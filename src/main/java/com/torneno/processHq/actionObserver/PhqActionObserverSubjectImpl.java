/*
 * Keeps a registry of observers for each PhqAction and runs every observer registered for an
 * action when that action is notified, passing it the caller's context map. The one map is the
 * state that register, deregister and notifyObservers share. Inside an active transaction the run
 * waits until after commit; otherwise it happens during the call.
 */
package com.torneno.processHq.actionObserver;

import com.torneno.processHq.actionObserver.observer.PhqAction;
import com.torneno.processHq.actionObserver.observer.PhqActionObserver;
import com.torneno.processHq.actionObserver.observer.PhqActionObserverSubject;
import com.google.common.annotations.VisibleForTesting;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

@SuppressFBWarnings("EI_EXPOSE_REP")
public class PhqActionObserverSubjectImpl implements PhqActionObserverSubject {

	/**
	 * A set per action means registering an equal observer twice keeps one entry. An action's key
	 * stays in the map even after its set is emptied.
	 */
	private final Map<PhqAction, Set<PhqActionObserver>> registeredObservers = new HashMap<>();

	@Override
	public void register(PhqAction phqAction, PhqActionObserver phqActionObserver) {
		if (null == phqAction || null == phqActionObserver) {
			return;
		}

		// Creates the set only on the first registration for this action, so earlier observers are
		// kept.
		registeredObservers.putIfAbsent(phqAction, new HashSet<>());
		registeredObservers.get(phqAction).add(phqActionObserver);
	}

	@Override
	public void deregister(PhqAction phqAction, PhqActionObserver phqActionObserver) {
		if (null == phqAction || null == phqActionObserver) {
			return;
		}

		if (!registeredObservers.containsKey(phqAction)) {
			return;
		}

		registeredObservers.get(phqAction).remove(phqActionObserver);
	}

	@Override
	public void notifyObservers(PhqAction phqAction, Map<String, Object> context) {
		// Null actions are never stored, so a null action returns here without running anything.
		if (!registeredObservers.containsKey(phqAction)) {
			return;
		}

		boolean isTransactionActive = TransactionSynchronizationManager.isActualTransactionActive();

		if (isTransactionActive) {
			// Observers run only once the transaction commits; on rollback they never run.
			executeObserversAfterCommit(phqAction, context);
		} else {
			executeObservers(phqAction, context);
		}
	}

	private void executeObserversAfterCommit(PhqAction phqAction, Map<String, Object> context) {
		TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
			@Override
			public void afterCommit() {
				executeObservers(phqAction, context);
			}
		});
	}

	private void executeObservers(PhqAction phqAction, Map<String, Object> context) {
		// The set is read when this runs, so on a deferred run, changes made before commit decide
		// which observers run. HashSet gives no fixed order.
		registeredObservers.get(phqAction).forEach(observer -> observer.execute(context));
	}

	@VisibleForTesting
	public Map<PhqAction, Set<PhqActionObserver>> getRegisteredObservers() {
		return registeredObservers;
	}
}
