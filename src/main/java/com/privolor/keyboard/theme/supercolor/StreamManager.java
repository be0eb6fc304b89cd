package com.privolor.keyboard.theme.supercolor;

import io.reactivex.disposables.CompositeDisposable;

/**
 * The streams that run while the main screen shows; they are released before a detail screen
 * opens.
 */
public class StreamManager {

    private static final StreamManager INSTANCE = new StreamManager();

    private final CompositeDisposable streams = new CompositeDisposable();

    public static StreamManager getInstance() {
        return INSTANCE;
    }

    public void disposeAll() {
        // clear disposes every stream but, unlike dispose, leaves the container usable for later
        // streams.
        streams.clear();
    }
}
