package com.almetix.iapppdf.core.codec;

/** Stand-in for part of the PDF SDK that the first commit lacks (its viewer framework); written from the calls in com.almetix.*. An entry of the document outline: its title, level and target page (zero-based, -1 if none). */
public class OutlineLink {

    public final String title;
    public final int level;
    public final int targetPage;

    public OutlineLink(String title, int level, int targetPage) {
        this.title = title;
        this.level = level;
        this.targetPage = targetPage;
    }

    @Override
    public String toString() {
        return title;
    }
}
