/*
 * Refreshes a variable by device events instead of polling. start marks the job running and
 * registers the variable as an event item with the controller for its consumer. stop unregisters
 * and then clears the flag. The controller creates this job when a variable's refresh instruction
 * is EVENT, and new values then arrive through the event worker.
 */
package de.galrivio.sopas.scl.internal.refresh;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDAVariable;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Variable refresh job (event).
 */
final class VariableEventJob extends RefreshJob {
    private static final Logger LOG = Logger.getLogger(VariableEventJob.class.getName());

    private IDAVariable m_variable;
    private final IRefreshConsumer m_consumer;
    private final IRefreshController m_controller;

    VariableEventJob(IDAVariable variable, IRefreshConsumer consumer, IRefreshController controller) {
        m_variable = variable;
        m_consumer = consumer;
        m_controller = controller;
    }


    void start() throws DAException {
        LOG.log(Level.FINE, "Starting variable event job: " + toString());
        super.start();

        // If registerEvent throws, the job still reports running because super.start has already
        // run.
        m_controller.registerEvent(m_variable, m_consumer);
    }

    void stop() throws DAException {
        // If unregisterEvent throws, super.stop is skipped and the job stays marked running.
        m_controller.unregisterEvent(m_variable, m_consumer);

        super.stop();
        LOG.log(Level.FINE, "Stopped variable event job: " + toString());
    }

    public IDAVariable getVariable() {
        return m_variable; 
    }

    public String toString() {
        return m_consumer.getEventIdentifier()
            + " / " + super.toString();
    }

}
