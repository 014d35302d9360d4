// Stand-in for the Kaltura player SDK (not served): the ad events that the IMA plugin fires.
package com.kaltura.playkit.plugins.ads;

import com.kaltura.playkit.PKEvent;

public class AdEvent implements PKEvent {
    public static final Class<Loaded> loaded = Loaded.class;
    public static final Class<ContentResumeRequested> contentResumeRequested = ContentResumeRequested.class;

    public static class Loaded extends AdEvent {
    }

    public static class ContentResumeRequested extends AdEvent {
    }
}
