package com.teldetro.gamesdk.widget.view;

/**
 * Told by a page that its data is ready (the page calls it itself, possibly from a worker thread).
 */
public interface ViewCallback {
    void getResult();
}
