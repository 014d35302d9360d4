// Replacement for the marketing SDK (not served): the content and actions of an in-app message, as its JSON gives them.
package com.ralnoro.mkt.mobile.sdk.domain;

public class PushData {
    public Action[] actions;
    public Content content;

    public static class Action {
        public String link;
        public String event;
    }

    public static class Content {
        public String body;
        public Font bodyFont;
        public Background background;
        public Border graphicBorder;
    }

    public static class Font {
        public String color;
        public int size;
        public String style;
    }

    public static class Background {
        public String color;
        public boolean border;
        public String borderColor;
    }

    public static class Border {
        public boolean border;
        public String borderColor;
    }
}
