/*
 * Holds the string names for log, scope and mining insight identifiers; the class cannot be
 * instantiated.
 */
package com.torneno.processHq.actionObserver.observer;

public final class PhqActionObserverConstants {
    public static final String LOG_ID = "logId";
    public static final String SCOPE_ID = "scopeId";
    public static final String INSIGHT_ID = "miningInsightId";

    private PhqActionObserverConstants() {
    }
}
