// Stand-in for the Kaltura player SDK (not served): a subtitle track of the loaded stream.
package com.kaltura.playkit.player;

public class TextTrack {
    private final String uniqueId;
    private final String language;
    private final String label;

    public TextTrack(String uniqueId, String language, String label) {
        this.uniqueId = uniqueId;
        this.language = language;
        this.label = label;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getLanguage() {
        return language;
    }

    public String getLabel() {
        return label;
    }
}
