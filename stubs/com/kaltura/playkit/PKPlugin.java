// Stand-in for the Kaltura player SDK (not served): a plugin is known to the player by its factory's name.
package com.kaltura.playkit;

public interface PKPlugin {
    interface Factory {
        String getName();
    }
}
