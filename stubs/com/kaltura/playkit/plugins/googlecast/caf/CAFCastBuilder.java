// Stand-in for the Kaltura player SDK (not served): builds the Cast MediaInfo that loads an entry on the receiver.
package com.kaltura.playkit.plugins.googlecast.caf;

import com.google.android.gms.cast.MediaInfo;

public class CAFCastBuilder {
    public enum StreamType {
        VOD, LIVE
    }

    private String mediaEntryId;
    private StreamType streamType = StreamType.VOD;

    public CAFCastBuilder setMediaEntryId(String mediaEntryId) {
        this.mediaEntryId = mediaEntryId;
        return this;
    }

    public CAFCastBuilder setStreamType(StreamType streamType) {
        this.streamType = streamType;
        return this;
    }

    public MediaInfo build() {
        return new MediaInfo.Builder(mediaEntryId)
                .setStreamType(streamType == StreamType.LIVE ? MediaInfo.STREAM_TYPE_LIVE : MediaInfo.STREAM_TYPE_BUFFERED)
                .build();
    }
}
