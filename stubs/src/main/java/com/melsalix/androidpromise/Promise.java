// Stand-in for the Melsalix ad-integration SDK (promise helper), which is not served; only the members this project calls.
// A small promise: callbacks run in order once the value is there; an exception skips to fail().
package com.melsalix.androidpromise;

import java.util.ArrayList;
import java.util.List;

public final class Promise<T> {
    public interface Callback {
        void call() throws Exception;
    }

    public interface PromiseCallback<R> {
        Promise<R> call() throws Exception;
    }

    public interface FailCallback {
        void call(Exception exception);
    }

    private boolean settled;
    private T value;
    private Exception error;
    private final List<Runnable> waiting = new ArrayList<>();

    public static <T> Promise<T> resolved(T value) {
        Promise<T> promise = new Promise<>();
        promise.resolve(value);
        return promise;
    }

    public static <T> Promise<T> rejected(Exception error) {
        Promise<T> promise = new Promise<>();
        promise.reject(error);
        return promise;
    }

    public void resolve(T value) {
        settle(value, null);
    }

    public void reject(Exception error) {
        settle(null, error);
    }

    private void settle(T value, Exception error) {
        if (settled) return;
        settled = true;
        this.value = value;
        this.error = error;
        for (Runnable runnable : waiting) runnable.run();
        waiting.clear();
    }

    private void whenSettled(Runnable runnable) {
        if (settled) runnable.run();
        else waiting.add(runnable);
    }

    public Promise<Void> then(Callback callback) {
        return then((VoidCallbackWithoutPromise<T>) value -> callback.call());
    }

    public Promise<Void> then(VoidCallbackWithoutPromise<T> callback) {
        Promise<Void> next = new Promise<>();
        whenSettled(() -> {
            if (error != null) {
                next.reject(error);
                return;
            }
            try {
                callback.call(value);
            } catch (Exception e) {
                next.reject(e);
                return;
            }
            next.resolve(null);
        });
        return next;
    }

    public <R> Promise<R> then(PromiseCallback<R> callback) {
        Promise<R> next = new Promise<>();
        whenSettled(() -> {
            if (error != null) {
                next.reject(error);
                return;
            }
            Promise<R> inner;
            try {
                inner = callback.call();
            } catch (Exception e) {
                next.reject(e);
                return;
            }
            inner.whenSettled(() -> next.settle(inner.value, inner.error));
        });
        return next;
    }

    public Promise<T> done(Callback callback) {
        return done((VoidCallbackWithoutPromise<T>) value -> callback.call());
    }

    public Promise<T> done(VoidCallbackWithoutPromise<T> callback) {
        Promise<T> next = new Promise<>();
        whenSettled(() -> {
            if (error == null) {
                try {
                    callback.call(value);
                } catch (Exception e) {
                    next.reject(e);
                    return;
                }
            }
            next.settle(value, error);
        });
        return next;
    }

    /** The callback's own exceptions are not caught: they reach whoever settled the promise. */
    public Promise<T> fail(FailCallback callback) {
        whenSettled(() -> {
            if (error != null) callback.call(error);
        });
        return this;
    }
}
