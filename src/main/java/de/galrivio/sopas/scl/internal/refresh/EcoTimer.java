/*
 * Replaces java.util.Timer so that a timer thread exists only while tasks are pending. schedule0
 * creates the delegate through the factory when the task list goes from empty to non-empty, then
 * adds and schedules the wrapper. finishedTask removes a wrapper and cancels and drops the
 * delegate once the list is empty. Periodic wrappers leave the list when cancelled, and one-time
 * wrappers leave it after their run. List and delegate access is guarded by the task list monitor.
 */
package de.galrivio.sopas.scl.internal.refresh;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Economical <code>Timer</code> replacement. 
 * <p>
 * Economy is provided by starting the internal timer only if needed, that
 * is if there are tasks to be scheduled.
 * @see java.util.Timer
 */
final class EcoTimer implements ITimer {
    /**
     * Holds every wrapper that is scheduled and not yet finished; schedule0 and finishedTask
     * create or drop m_delegate from its emptiness, so it must not hold entries while m_delegate
     * is null.
     */
    private ArrayList<TaskWrapper>  m_taskList = new ArrayList<TaskWrapper>();

    private final ITimerFactory m_fab;
    private Timer m_delegate;

    EcoTimer(ITimerFactory fab) {
        m_fab = fab;
        m_delegate = null;
    }

    EcoTimer(String threadName) {
        this(new DefaultTimerFactory(threadName));
    }

    public void cancel() {
        synchronized (m_taskList) {
            // Checking for pending tasks first means cancel is never called on a null delegate.
            if (!m_taskList.isEmpty()) {
                // delegate's cancel discards all scheduled tasks
                m_delegate.cancel();
                m_taskList.clear();
            }
        }
    }

    public void schedule(Runnable runnable) {
        // One-time tasks run once with zero delay and then remove themselves from the list.
        schedule0(new OnetimeTaskWrapper(runnable), 0L);
    }

    public void schedule(Runnable runnable, long millis) {
        schedule0(new TaskWrapper(runnable), millis);
    }

    public void cancel(Runnable runnable) {
        synchronized (m_taskList) {
            for (TaskWrapper it: m_taskList) {
                // Comparison is by identity, so the caller must pass the same Runnable instance it
                // scheduled. The break is required because it.cancel() removes the wrapper from
                // m_taskList through finishedTask, and continuing the for-each loop after that
                // would throw ConcurrentModificationException.
                if (it.m_runnable == runnable) {
                    it.cancel();
                    break;
                }
            }
        }
    }

    private void schedule0(TaskWrapper wrapper, long millis) {
        synchronized (m_taskList) {
            if (m_taskList.isEmpty()) {
                // The first task after an empty period gets a freshly created Timer, since
                // finishedTask discarded the previous one.
                m_delegate = m_fab.createInstance();
            }

            m_taskList.add(wrapper);              
            // onetimers run once and remove themselves afterwards,
            // all other tasks are periodic
            if (wrapper instanceof OnetimeTaskWrapper) {
                m_delegate.schedule(wrapper, 0L);
            } else {
                // Periodic tasks start with zero delay and repeat every millis milliseconds at
                // fixed delay, as Timer.schedule(task, delay, period) does.
                m_delegate.schedule(wrapper, 0, millis);
            }
        }
    }

    private void finishedTask(TaskWrapper wrapper) {
        synchronized (m_taskList) {
            m_taskList.remove(wrapper);
            // When the last task is gone, the timer thread is cancelled and released; the next
            // schedule0 builds a new one through the factory.
            if (m_taskList.isEmpty()) {
                m_delegate.cancel();
                m_delegate = null;
            }
        }
    }


    private class TaskWrapper extends TimerTask {
        private final Runnable  m_runnable;

        TaskWrapper(Runnable runnable) {
            m_runnable = runnable;
        }

        public void run() {
            m_runnable.run();
        }

        public boolean cancel() {
            try {
                // The finally block removes the wrapper from the list even if super.cancel fails;
                // the return value still tells whether the TimerTask was pending.
                return super.cancel();
            }
            finally {
                finishedTask(this);
            }
        }

    }


    private final class OnetimeTaskWrapper extends TaskWrapper {
        public OnetimeTaskWrapper(Runnable runnable) {
            super(runnable);
        }

        public void run() {
            try {
                super.run();
            }
            finally {
                // Removal sits in finally so that a one-time runnable that throws still leaves the
                // list; it runs on the timer thread, which may cancel its own Timer from inside a
                // task.
                finishedTask(this);
            }
        }

    }


    /**
     * Supplies the Timer instance that schedule0 creates whenever the task list becomes non-empty.
     */
    interface ITimerFactory {
        Timer createInstance();
    }

    private static final class DefaultTimerFactory implements ITimerFactory {
        private final String    m_threadName;

        public DefaultTimerFactory(String threadName) {
            m_threadName = threadName;
        }

        public Timer createInstance() {
            // Every call starts a new, non-daemon timer thread with the configured name.
            return new Timer(m_threadName);
        }

    }
}
