// Stand-in for the Kaltura player SDK (not served): what the player fires to its listeners.
package com.kaltura.playkit;

public interface PKEvent {
    interface Listener<E extends PKEvent> {
        void onEvent(E event);
    }
}
