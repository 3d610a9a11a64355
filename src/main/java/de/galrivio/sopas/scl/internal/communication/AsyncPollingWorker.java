/*
 * Runs event polling for one device on a background thread. start replaces any current thread with
 * a new Worker, and stop clears the field, then interrupts and joins the old thread. A Worker
 * reads the context's transaction pool when it runs, builds one async-polling transaction from the
 * period, a timeout and a loop count, and executes it. If the pool is null, the thread ends at
 * once. m_worker is shared between callers and the transaction's error callback and is guarded by
 * this object's monitor; when the observer asks for a retry, the failing Worker installs a
 * successor.
 */
package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.communication.sync.napi4.Napi4Exception;
import de.galrivio.sopas.communication.sync.transaction.ErrorResult;
import de.galrivio.sopas.communication.sync.transaction.ITransaction;
import de.galrivio.sopas.communication.sync.transaction.ITransactionPool;
import de.galrivio.sopas.communication.sync.transaction.TransactionListener;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.scl.ConnectionObserver;
import de.galrivio.sopas.scl.internal.IColaDeviceContext;
import de.galrivio.sopas.scl.internal.IDeviceContext;
import de.galrivio.sopas.scl.internal.Util;
import de.galrivio.sopas.scl.internal.deviceapi.AbstractDeviceImpl;

import java.util.Collections;
import java.util.List;

/**
 * Worker subroutines for AsyncPolling
 *
 */
final class AsyncPollingWorker {
    /**
     * Loop count passed to every polling transaction.
     */
    private static final int MAX_LOOP_COUNT = 9999;
    /**
     * Timeout in milliseconds, used when the context has no TimeoutProvider and as the fallback
     * handed to one that exists.
     */
    private static final int DEFAULT_TIMEOUT = 2000;

    private final int              m_period;
    private final IDADevice        m_device;
    private final IDeviceContext   m_context;
    private final ConnectionObserver m_observer;
    private Worker                 m_worker;


    /**
     * Creates a new AsyncPolling Worker <br>
     * The worker only takes affect after a call to start(). The observer of the context is used to report errors in AsyncPolling mode.
     * @param period The polling period used in milliseconds
     * @param device The device to poll
     * @param context the devioce context of the device
     */
    AsyncPollingWorker(final int period, final IDADevice device, final IDeviceContext context) {
        m_period = period;
        m_device = device;
        m_context = context;
        // The observer is captured once here, so an observer set on the connection later does not
        // reach this worker.
        m_observer = context.getConnectionObserver();
        m_worker = null;
    }

    /**
     * Starts this worker. The worker will be stopped before executing the start routine.
     */
    void start(){
        // After stop, previous is normally null. The swap under the lock still handles a start
        // that races with another caller.
        stop();

        final Worker previous;
        synchronized(this){
            previous = m_worker;
            m_worker = new Worker();
            m_worker.start();
        }
        // Joining happens outside the monitor, so the error callback can take the lock while this
        // thread waits.
        stopWorker(previous);
    }

    /**
     * Stops this worker
     */
    void stop(){
        final Worker worker;
        synchronized(this){
            worker = m_worker;
            m_worker = null;
        }
        stopWorker(worker);
    }

    /**
     * Interrupts the thread, then waits for it to end. A null worker is ignored.
     */
    private static void stopWorker(final Worker worker){
        if(worker!=null){
            try {
                worker.interrupt();
                worker.join();
            } catch (InterruptedException e) {
                // The interrupt flag is restored for the caller.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * The worker thread implementation
     */
    private final class Worker extends Thread {

        /**
         * Constructor
         */
        Worker() {
            super(AsyncPollingWorker.class.getName());
        }

        @Override
        public void run() {
            // The pool is read at run time, so a worker started while the context has no pool
            // exits without polling.
            ITransactionPool pool = m_context.getTransactionPool();
            if(pool!=null){
                // Example: with no TimeoutProvider the transaction gets 2000 ms; with one, its
                // answer for this device is used, with 2000 as the default it receives.
                final int timeout = m_context.getTimeoutProvider() != null ? m_context.getTimeoutProvider().getAsyncPollingTimeout(m_device, DEFAULT_TIMEOUT) : DEFAULT_TIMEOUT;
                final ITransaction transaction = pool.getAsyncPollingTransaction( timeout, MAX_LOOP_COUNT, m_period );

                if (m_observer != null) {
                    transaction.addTransactionListener(new TransactionListener() {

                        @Override
                        public void reportError(final ErrorResult result) {
                            if (m_device instanceof AbstractDeviceImpl) {
                                final List<Integer> subAddrs = Util.fromHubAddress(((IColaDeviceContext)m_context).getHubAddress());
                                final Napi4Exception cause = result.getCause();
                                // The observer's return value decides whether polling is retried.
                                final boolean retryPolling = m_observer.reportAsyncPollingDisabled(subAddrs, Collections.singletonList(new DAException(cause)));
                                /* re-enable asyncPolling if requested by the observer */
                                if(retryPolling){
                                    final boolean current;
                                    synchronized(AsyncPollingWorker.this){
                                        // Only the Worker that is still current replaces itself,
                                        // so an error that arrives after stop or start has swapped
                                        // the field starts nothing.
                                        current = m_worker == Worker.this;
                                        if(current){
                                            m_worker = new Worker();
                                            m_worker.start();
                                        }
                                    }
                                    if(current){
                                        // The replaced worker is interrupted and joined outside
                                        // the monitor.
                                        stopWorker(Worker.this);
                                    }
                                }
                            } else {
                                // Errors for devices that are not AbstractDeviceImpl end in an
                                // exception instead of a report.
                                throw new IllegalArgumentException("The device must be either a DeviceImpl or a Cola2DeviceImpl");
                            }
                        }

                    });
                }

                transaction.execute();
            }

        }

    }

}
