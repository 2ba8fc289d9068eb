/*
 * The flag only goes from false to true, and volatile makes a cancel on one thread visible to a
 * worker polling isCancelled on another.
 */
package com.ixlerel.dev6618.app54804;

/**
 * A CancelableTask set from one thread (cancel) and read from another (isCancelled).
 */
public final class CancelSignal implements CancelableTask {

    private volatile boolean cancelled;

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }
}
