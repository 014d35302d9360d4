// Stand-in for the Kaltura player SDK (not served): the states of the player.
package com.kaltura.playkit;

/**
 * This stub has three states, unlike the Kaltura SDK, whose PlayerState also has LOADING.
 */
public enum PlayerState {
    IDLE, READY, BUFFERING
}
