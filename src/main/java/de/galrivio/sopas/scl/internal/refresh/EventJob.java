/*
 * Ties a device event's refresh to the controller's event registration. start marks the job
 * running and then registers the event for the consumer. stop unregisters first and only then
 * clears the running flag. The text form combines the consumer's event identifier with the running
 * state.
 */
package de.galrivio.sopas.scl.internal.refresh;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDAEvent;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * (Event) event refresh job.
 */
final class EventJob extends RefreshJob {
    private static final Logger LOG = Logger.getLogger(EventJob.class.getName()); 

    private IDAEvent m_event;
    private final IRefreshConsumer m_consumer;
    private final IRefreshController m_controller;

    EventJob(IDAEvent event, IRefreshConsumer consumer, IRefreshController controller) {
        m_event = event;
        m_consumer = consumer;
        m_controller = controller;
    }

    void start() throws DAException {
        LOG.log(Level.FINE, "Starting event job: " + toString());
        super.start();

        // Registration follows super.start, so if registerEvent throws, the job still reports
        // running.
        m_controller.registerEvent(m_event, m_consumer);
    }

    void stop() throws DAException {
        // If unregisterEvent throws, super.stop is skipped and the job stays marked running.
        m_controller.unregisterEvent(m_event, m_consumer);

        super.stop();
        LOG.log(Level.FINE, "Stopped event job: " + toString());
    }

    public String toString() {
        return m_consumer.getEventIdentifier()
            + " / " + super.toString();
    }


    public IDAEvent getEvent() {
        return m_event; 
    }
}
