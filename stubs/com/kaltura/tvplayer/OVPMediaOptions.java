// Stand-in for the Kaltura player SDK (not served): what to load from the media backend.
package com.kaltura.tvplayer;

import com.kaltura.playkit.providers.ovp.OVPMediaAsset;

public class OVPMediaOptions {
    public final OVPMediaAsset mediaAsset;

    public OVPMediaOptions(OVPMediaAsset mediaAsset) {
        this.mediaAsset = mediaAsset;
    }
}
