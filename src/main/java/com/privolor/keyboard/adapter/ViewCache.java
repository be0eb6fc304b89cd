package com.privolor.keyboard.adapter;

import android.view.ViewGroup;

import java.util.ArrayDeque;

/**
 * A pool of views to use again; when it is empty, a new view is made.
 */
public abstract class ViewCache<T> {

    private final Class<T> type;
    private final ArrayDeque<T> pool = new ArrayDeque<>();

    public ViewCache(Class<T> type) {
        this.type = type;
    }

    public abstract Object createView(ViewGroup parent);

    public abstract T onCacheEmpty(ViewGroup parent);

    public T get(ViewGroup parent) {
        // Views come back last in, first out.
        T view = pool.poll();
        // createView must return a T; any other object throws ClassCastException here.
        return view != null ? view : type.cast(createView(parent));
    }

    public void put(T view) {
        // ArrayDeque rejects null, so putting a null view throws NullPointerException.
        pool.push(view);
    }

    public int size() {
        return pool.size();
    }
}
