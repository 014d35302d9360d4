// Stand-in for the Kaltura player SDK (not served): the stream formats a player can prefer.
package com.kaltura.playkit;

/**
 * This stub defines only hls, unlike the Kaltura SDK, whose enum also has other formats such as
 * dash and mp4.
 */
public enum PKMediaFormat {
    hls
}
