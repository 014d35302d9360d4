// Stand-in for the Kaltura player SDK (not served): how subtitles are drawn.
package com.kaltura.playkit.player;

/**
 * The two enums have fewer values than in the Kaltura SDK, which also has EDGE_TYPE_OUTLINE and
 * SUBTITLE_FRACTION_75.
 */
public class SubtitleStyleSettings {
    public enum SubtitleStyleEdgeType {
        EDGE_TYPE_NONE, EDGE_TYPE_DROP_SHADOW
    }

    public enum SubtitleTextSizeFraction {
        SUBTITLE_FRACTION_50, SUBTITLE_FRACTION_100
    }

    public final String styleName;
    public int backgroundColor;
    public int textColor;
    public SubtitleStyleEdgeType edgeType = SubtitleStyleEdgeType.EDGE_TYPE_NONE;
    public SubtitleTextSizeFraction textSizeFraction = SubtitleTextSizeFraction.SUBTITLE_FRACTION_100;

    public SubtitleStyleSettings(String styleName) {
        this.styleName = styleName;
    }

    public SubtitleStyleSettings setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public SubtitleStyleSettings setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public SubtitleStyleSettings setEdgeType(SubtitleStyleEdgeType edgeType) {
        this.edgeType = edgeType;
        return this;
    }

    public SubtitleStyleSettings setTextSizeFraction(SubtitleTextSizeFraction textSizeFraction) {
        this.textSizeFraction = textSizeFraction;
        return this;
    }
}
