package be.calvivio.kaltura;

/**
 * Events that KalturaView sends to JS; the event name is what native code emits, the prop name is
 * the bubbled handler the JS side binds to.
 */
public enum CustomKalturaEvents {
    /**
     * Constant names are not the emitted strings: onVideoError emits "onVideoErrorEvent", so look
     * the string up with getEventName rather than name().
     */
    onCanPlayEvent("onCanPlayEvent", "onCanPlay"),
    onVideoError("onVideoErrorEvent", "onVideoError"),
    onVideoBufferingChange("onVideoBufferingChangeEvent", "onVideoBufferingChange"),
    onIsPlayingChange("onIsPlayingChangeEvent", "onIsPlayingChange"),
    onIsMutedChange("onIsMutedChangeEvent", "onIsMutedChange"),
    onDestroy("onDestroyEvent", "onDestroy"),
    onAdLoaded("onAdLoadedEvent", "onAdLoaded");

    private final String eventName;
    private final String propName;

    CustomKalturaEvents(String eventName, String propName) {
        this.eventName = eventName;
        this.propName = propName;
    }

    public String getEventName() {
        return eventName;
    }

    public String getPropName() {
        return propName;
    }
}
