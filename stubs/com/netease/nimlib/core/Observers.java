package com.netease.nimlib.core;

import com.netease.nimlib.sdk.Observer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), not the vendor's code: one list of
 * registered observers of one event, notified on the main thread.
 */
public class Observers<T> {
    private final List<Observer<T>> observers = new CopyOnWriteArrayList<>();

    public void register(Observer<T> observer, boolean register) {
        if (observer == null) {
            return;
        }
        if (register) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        } else {
            observers.remove(observer);
        }
    }

    public void notify(final T event) {
        Dispatch.onMain(new Runnable() {
            @Override
            public void run() {
                for (Observer<T> observer : observers) {
                    observer.onEvent(event);
                }
            }
        });
    }
}
