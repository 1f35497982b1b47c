// Stand-in for the emoji library's Emoji: one emoji, written in text as its code "[eNN]" and drawn as a coloured dot.
package com.tb.emoji;

public class Emoji {

    private final String content;
    private final int color;

    Emoji(String content, int color) {
        this.content = content;
        this.color = color;
    }

    /** The code that stands for this emoji in text, e.g. "[e01]". */
    public String getContent() {
        return content;
    }

    int getColor() {
        return color;
    }
}
