// Stand-in for the Kaltura player SDK (not served): an entry as the media backend describes it.
package com.kaltura.playkit;

import com.kaltura.playkit.player.TextTrack;

import java.util.ArrayList;
import java.util.List;

public class PKMediaEntry {
    public enum MediaEntryType {
        Vod, Live, DvrLive, Unknown
    }

    private String id;
    private MediaEntryType mediaType = MediaEntryType.Unknown;
    private long duration;
    private List<TextTrack> textTracks = new ArrayList<>();

    public PKMediaEntry setId(String id) {
        this.id = id;
        return this;
    }

    public String getId() {
        return id;
    }

    public PKMediaEntry setMediaType(MediaEntryType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    public MediaEntryType getMediaType() {
        return mediaType;
    }

    public PKMediaEntry setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public long getDuration() {
        return duration;
    }

    public PKMediaEntry setTextTracks(List<TextTrack> textTracks) {
        this.textTracks = textTracks;
        return this;
    }

    public List<TextTrack> getTextTracks() {
        return textTracks;
    }
}
