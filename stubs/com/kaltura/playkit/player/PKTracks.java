// Stand-in for the Kaltura player SDK (not served): the tracks of the loaded stream.
package com.kaltura.playkit.player;

import java.util.List;

public class PKTracks {
    private final List<TextTrack> textTracks;

    public PKTracks(List<TextTrack> textTracks) {
        this.textTracks = textTracks;
    }

    public List<TextTrack> getTextTracks() {
        return textTracks;
    }
}
