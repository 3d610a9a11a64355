/*
 * Polls one device variable at a fixed period and hands each read result to a consumer. start
 * marks the job running, creates a new CyclicTask and schedules it on the shared timer with the
 * instruction's period. stop cancels that same task reference under the timer lock and then clears
 * the running flag. Each run reads the variable with the cyclic strategy and forwards the node
 * only when the context is not firing value changes. Read failures are only logged, and the task
 * stays scheduled for the next period.
 */
package de.galrivio.sopas.scl.internal.refresh;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DARefreshInstruction;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.scl.internal.IDeviceContext;
import de.galrivio.sopas.scl.internal.deviceapi.VariableReader;

import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Variable refresh job (cyclic).
 */
final class CyclicJob extends RefreshJob {
    private static final Logger LOG = Logger.getLogger(CyclicJob.class.getName());

    private final IDeviceContext m_context;
    private final IDAVariable m_variable;
    private final IRefreshConsumer m_consumer;

    private final DARefreshInstruction m_instruction;

    private final ITimer m_timer;
    private Runnable m_task;

    CyclicJob(
        IDeviceContext context,
        IDAVariable variable,
        IRefreshConsumer consumer,
        DARefreshInstruction instruction,
        ITimer timer
    ) {
        m_context = context;
        m_variable = variable;
        m_consumer = consumer;
        m_instruction = instruction;
        m_timer = timer;
    }

    void start() throws DAException {
        LOG.log(Level.FINE, "Starting cyclic job: " + toString());
        super.start();

        // A new task object is created on every start, and stop passes this exact reference to
        // cancel; the EcoTimer implementation matches runnables by identity, so this stored
        // reference must be the one that was scheduled.
        m_task = new CyclicTask();
        synchronized (m_timer) {
            // The period is in milliseconds, as toString shows; with EcoTimer the first read
            // happens at once and then repeats each period, for example at 0, about 500 and about
            // 1000 ms for a period of 500.
            m_timer.schedule(m_task, m_instruction.getPeriod());
        }
    }

    void stop() throws DAException {
        synchronized (m_timer) {
            m_timer.cancel(m_task);
            m_task = null;
        }

        super.stop();
        LOG.log(Level.FINE, "Stopped cyclic job: " + toString());
    }

    public String toString() {
        return m_variable.getName() + " / " + m_instruction.getPeriod() + " [ms] / " + super.toString();
    }

    private final class CyclicTask extends TimerTask {
        public void run() {
            if (LOG.isLoggable(Level.FINER)) {
                LOG.log(Level.FINER, "Running cyclic job: " + CyclicJob.this.toString());
            }
            try {
                IDANode node =
                    (new VariableReader()).readVariable(
                        m_context,
                        m_variable,
                        m_variable,
                        VariableReader.Strategy.CYCLIC
                    );
                // not dispatched while the context fires value changes itself
                if (!m_context.getFireValueChange()) {
                    m_consumer.consumeRefreshValue(node);
                }
            } catch (DAException e) {
                // A failed read is logged at FINE level only; nothing reaches the consumer and the
                // task stays scheduled, so the next period tries again.
                LOG.log(Level.FINE, "Upload failed: " + e);
            }
        }
    }
}
