/*
 * Names the three actions that observers can be registered for and notified of.
 */
package com.torneno.processHq.actionObserver.observer;

public enum PhqAction {
    PROCESS_CREATION, VIEW_CREATION, INSIGHT_CREATION
}
