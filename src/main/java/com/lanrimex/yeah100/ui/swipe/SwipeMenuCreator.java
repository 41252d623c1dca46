package com.lanrimex.yeah100.ui.swipe;

/**
 * A simple interface for create {@link SwipeMenu}.
 */
public interface SwipeMenuCreator {

    /**
     * Implementations fill the given menu in place; nothing is returned.
     */
    void create(SwipeMenu menu);

}
