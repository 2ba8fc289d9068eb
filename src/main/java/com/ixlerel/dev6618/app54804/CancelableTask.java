/*
 * Implementations only record the request; the long task stops itself the next time it polls
 * isCancelled.
 */
package com.ixlerel.dev6618.app54804;

/**
 * A cancel flag handed to a long load or save, which checks it as it goes.
 */
public interface CancelableTask {

    void cancel();

    boolean isCancelled();
}
