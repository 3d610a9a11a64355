/*
 * Timer abstraction with one-time and periodic scheduling and per-task or total cancellation.
 */
package de.galrivio.sopas.scl.internal.refresh;

interface ITimer {
    public void cancel();
    public void schedule(Runnable task);
    public void schedule(Runnable task, long period);
    public void cancel(Runnable runnable);
}
