/*
 * Declares how observers are registered and removed for an action, and how they are notified with
 * a context map.
 */
package com.torneno.processHq.actionObserver.observer;

import java.util.Map;

public interface PhqActionObserverSubject {

    void register(PhqAction phqAction, PhqActionObserver observer);

    void deregister(PhqAction phqAction, PhqActionObserver observer);

    void notifyObservers(PhqAction phqAction, Map<String, Object> context);

}
