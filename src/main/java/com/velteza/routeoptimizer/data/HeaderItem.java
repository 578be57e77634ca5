package com.velteza.routeoptimizer.data;

/**
 * A section header in a list that mixes headers and items; it holds the string resource of its
 * title.
 */
public class HeaderItem {

    private final int headerId;

    public HeaderItem(int headerId) {
        this.headerId = headerId;
    }

    public int getHeaderId() {
        return headerId;
    }
}
