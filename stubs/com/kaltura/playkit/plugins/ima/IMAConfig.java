// Stand-in for the Kaltura player SDK (not served): what the IMA ads plugin requests ads with.
package com.kaltura.playkit.plugins.ima;

public class IMAConfig {
    private String adTagUrl;
    private String playerVersion;
    private String language;

    public IMAConfig setAdTagUrl(String adTagUrl) {
        this.adTagUrl = adTagUrl;
        return this;
    }

    public String getAdTagUrl() {
        return adTagUrl;
    }

    public IMAConfig setPlayerVersion(String playerVersion) {
        this.playerVersion = playerVersion;
        return this;
    }

    public String getPlayerVersion() {
        return playerVersion;
    }

    public IMAConfig setLanguage(String language) {
        this.language = language;
        return this;
    }

    public String getLanguage() {
        return language;
    }
}
