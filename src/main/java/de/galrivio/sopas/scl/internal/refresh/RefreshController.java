/*
 * Keeps one refresh job per variable or event name and drives the device's event subscriptions.
 * Refresh instructions arrive through the inner listener, which stops and replaces any job of that
 * name. It then creates a cyclic job on the shared timer or an event job, starting it only while
 * the controller runs. registerEvent and unregisterEvent switch the event state on the device,
 * with retries governed by the connection observer, and maintain an identifier-to-consumer map.
 * One EventWorker per device starts on that device's first registration and stops when its last
 * event is unregistered.
 */
package de.galrivio.sopas.scl.internal.refresh;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.communication.sync.transaction.RegularResult;
import de.galrivio.sopas.device.api.DAConnectionException;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DARefreshInstruction;
import de.galrivio.sopas.device.api.IDACidItem;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAEvent;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.device.apiimpl.interfaces.IDARefreshInstructionListener;
import de.galrivio.sopas.scl.ConnectionObserver;
import de.galrivio.sopas.scl.internal.IDeviceContext;
import de.galrivio.sopas.scl.internal.Util;
import de.galrivio.sopas.scl.internal.deviceapi.AbstractDeviceImpl;
import de.galrivio.sopas.serializer.nodes.SerializerException;
import de.galrivio.sopas.typesystem.definition.IBasicTypeType;
import de.galrivio.sopas.typesystem.staticimpl.BasicTypeType;
import de.galrivio.sopas.typesystem.staticimpl.BooleanType;
import de.galrivio.sopas.utils.ByteBuffer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Default implementation of the refresh controller interface providing
 * cyclic and event-driven updates for IDAVariables and event refresh 
 * for IDAEvents. 
 * <p>
 * Registration is done by a refresh instruction reported to the
 * {@link #getRefreshInstructionListener() refresh instruction listener},
 * unregistration by reporting a <code>null</code> refresh instruction.
 * <p>
 * The use of resources is optimized according to the currently supported
 * refresh methods.
 * <p>
 * <h3>Note:</h3> The RefreshController should not be used standalone but as
 * a delegate of an instance of AbstractDevice. Otherwise it may behave 
 * inconsistently or not at all.
 *
 * @see de.galrivio.sopas.device.api.IDAVariable 
 */
public class RefreshController implements IRefreshController {
    /**
     * Used when the context has no timeout provider, and passed to the provider as its fallback.
     */
    private static final int DEFAULT_REGISTER_EVENT_TIMEOUT = 2000; // [ms]

    private static final Logger LOG = Logger.getLogger(RefreshController.class.getName());

    /**
     * Boolean basic type used both to serialize the requested event state and to decode the
     * device's reply.
     */
    public static final IBasicTypeType SET_EVENT_STATE_TYPE = new BasicTypeType.Builder(
		new BooleanType.Builder().build()).build();

    private final RefreshInstructionListener m_refreshInstructionListener =
        new RefreshInstructionListener();

    /**
     * Keyed by event identifier, so registering an equal identifier again replaces the earlier
     * consumer. Where both monitors are taken, this one is locked before m_eventWorkers.
     */
    private final HashMap<ItemIdentifier, IRefreshConsumer> m_registeredEvents =
        new HashMap<ItemIdentifier, IRefreshConsumer>();
    
    private final ITimer m_timer;

    private final IDeviceContext m_context;
    /**
     * Keyed by the variable or event name, so a variable and an event with the same name share one
     * slot and replace each other.
     */
    private final HashMap<String, RefreshJob> m_jobs;
    private final Map<IDADevice, EventWorker> m_eventWorkers;

    /**
     * Makes start and stop idempotent and decides whether new jobs from the listener start at
     * once.
     */
    private boolean m_running;

    RefreshController(IDeviceContext context, ITimer timer) {
        m_timer = timer;
        m_context = context;
        m_jobs = new HashMap<String, RefreshJob>();
        m_eventWorkers = new HashMap<IDADevice, EventWorker>();
        m_running = false;
    }

    public RefreshController(IDeviceContext context) {
        // The EcoTimer keeps a timer thread alive only while cyclic jobs are scheduled.
        this(context, new EcoTimer("Refresh Timer"));
    }

    public void start() throws DAException {
        LOG.log(Level.FINE, "Starting RefreshController");

        // A second start is a no-op; jobs stored while stopped are only started here. If one job's
        // start throws, later jobs are not started and m_running stays false.
        if (!isRunning()) {
            for (RefreshJob job: m_jobs.values()) {
                job.start();
            }

            m_running = true;
        }
    }
		
    public void stop() throws DAException {
        if (isRunning()) {
            // The flag is cleared before the jobs are stopped, so a repeated stop does nothing
            // even if a job's stop throws.
            m_running = false;
            
            for (RefreshJob job: m_jobs.values()) {
                job.stop();
            }
        }

        LOG.log(Level.FINE, "Stopped RefreshController");
    }

    public IDARefreshInstructionListener getRefreshInstructionListener() {
        return m_refreshInstructionListener;
    }

    public void registerEvent(
        IDACidItem item,
        IRefreshConsumer consumer
    ) throws DAException {
        ItemIdentifier identifier = consumer.getEventIdentifier();

        // The device is switched first; if that throws, nothing is recorded locally and no worker
        // is started.
        setEventState(consumer.getDevice(), item, identifier, true);

        synchronized (m_registeredEvents) {
            // Checking and starting under the m_registeredEvents lock keeps two concurrent
            // registrations for one device from starting two workers.
            if (m_eventWorkers.get(consumer.getDevice())
                == null
            ) {
                startEventWorker(consumer.getDevice());
            }

            m_registeredEvents.put(identifier, consumer);
        }
    }


    public void unregisterEvent(
        IDACidItem item,
        IRefreshConsumer consumer
    ) throws DAException {
        ItemIdentifier identifier = consumer.getEventIdentifier();

        try {
            setEventState(consumer.getDevice(), item, identifier, false);
        }
        finally {
            // The local entry is removed even when the device call failed, so the consumer stops
            // receiving events either way.
            synchronized (m_registeredEvents) {
                m_registeredEvents.remove(identifier);

                // A device's worker keeps running while any event of that device is still
                // registered.
                if ((m_eventWorkers.get(consumer.getDevice()) == null)
                    || hasRegisteredEvents(consumer.getDevice())
                ) {
                    return;
                }
            }

            // stopEventWorker checks again under the lock, because a registration for the same
            // device may arrive after the lock above is released.
            stopEventWorker(consumer.getDevice());
        }
    }

    /**
     * Looks up the consumer dispatching refresh values identified by
     * the argument.
     */
    public IRefreshConsumer lookup(ItemIdentifier eventIdentifier) {
        // The scan uses ItemIdentifier.matches rather than key equality, so an incoming identifier
        // only needs to match a key. If several keys match, HashMap iteration order decides which
        // consumer wins.
        synchronized (m_registeredEvents) {
            for (Map.Entry<ItemIdentifier, IRefreshConsumer> it:
                     m_registeredEvents.entrySet()
            ) {
                ItemIdentifier identifier = it.getKey();
                if (identifier.matches(eventIdentifier)) {
                    return it.getValue();
                }
            }

            return null;
        }
    }


    private void startEventWorker(IDADevice owner) {
        synchronized (m_eventWorkers) {
            // The worker is started and stored under the m_eventWorkers lock, which is nested
            // inside the caller's m_registeredEvents lock.
            EventWorker worker = new EventWorker(m_context, this);
            worker.start();

            m_eventWorkers.put(owner, worker);
        }
    }

    private void stopEventWorker(IDADevice owner) {
        EventWorker worker;
        // The check and the removal happen under the m_registeredEvents lock, so a concurrent
        // registration either keeps the worker or starts a new one. The join runs outside both
        // locks because the worker may be blocked in lookup().
        synchronized (m_registeredEvents) {
            // Returns without stopping when another event of this device was registered in the
            // meantime.
            if (hasRegisteredEvents(owner)) {
                return;
            }
            synchronized (m_eventWorkers) {
                worker = m_eventWorkers.remove(owner);
            }
        }
        if (worker == null) {
            return;
        }
        // interrupt sets the worker's stop flag, and join then waits until its current receive
        // transaction returns.
        worker.interrupt();

        try {
            worker.join();
        }
        catch (InterruptedException e) {
            // If the caller is interrupted while joining, its interrupt status is restored and the
            // method returns without waiting any longer.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Callers hold the m_registeredEvents lock; owners are compared with equals against each
     * consumer's device.
     */
    private boolean hasRegisteredEvents(IDADevice owner) {
        for (IRefreshConsumer registered: m_registeredEvents.values()) {
            if (owner.equals(registered.getDevice())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Serializes the requested state as a boolean, sends it with the configured timeout and
     * decodes the device's echoed state. A different echo is recorded as DAConnectionException and
     * a serializer failure as DAInvalidTypeException. The device context's connection observer
     * then decides: PASS returns without throwing, THROW throws the recorded exception, and any
     * other instruction resends. With no observer the loop runs once.
     */
    private void setEventState(IDADevice device, IDACidItem item, ItemIdentifier identifier, boolean state) throws DAException {
        DAException replyEventStateException = null;
        ByteBuffer data = new ByteBuffer();
        boolean replyState = false;
        IDANode node = m_context.getNodeFactory().createNode(SET_EVENT_STATE_TYPE);
        
        do {
            replyEventStateException = null;
            try {
                // convert event state to bytebuffer
                data.reset();
                node.setBoolean(state);
                m_context.getSerializer().serialize(
                    node,
                    data,
                    SET_EVENT_STATE_TYPE);

                // The provider may give a per-device, per-event timeout; the 2000 ms default is
                // its fallback.
                int timeout = DEFAULT_REGISTER_EVENT_TIMEOUT;
                if (m_context.getTimeoutProvider() != null) {
                    timeout = m_context.getTimeoutProvider()
                        .getSetEventStateTimeout(device, identifier.getName(), DEFAULT_REGISTER_EVENT_TIMEOUT);
                }

                // send the event state
                List sendEventStateResults =
                    m_context.getTransactionPool().
                    getSetEventStateTransaction(
                                                new ItemIdentifier[]{ identifier },
                                                data,
                                                timeout).
                                                execute();

                // evaluate send status
                if (Util.isValid(sendEventStateResults, 1)) {
                    // the reply should contain the state as well
                    data.reset();
                    // a valid reply to the send event state was received
                    ((RegularResult) sendEventStateResults.get(0)).getDataInto(
                        data);


                    // convert reply to boolean
                    m_context.getSerializer().deserialize(data, node, SET_EVENT_STATE_TYPE);
                    
                    // The reply is decoded into the same node, so the node now holds the state the
                    // device reports rather than the one requested.
                    replyState = node.getBoolean();
                    
                    if (replyState != state)
                        replyEventStateException = new DAConnectionException(
                                                                             "Change event state failed");
                    
                }
                else {
                    // Results that are not a single valid entry are turned into an exception and
                    // thrown from here.
                    throw Util.buildException(sendEventStateResults);
                }
                
            }
            catch (SerializerException e) {
                replyEventStateException = new DAInvalidTypeException(e);
            }

            // The device must be an AbstractDeviceImpl; its own context, not the controller's,
            // supplies the observer and the hub address.
            IDeviceContext context = ((AbstractDeviceImpl)device).getContext();
            ConnectionObserver connectionObserver = context.getConnectionObserver();
            if (connectionObserver == null)
                break;
            
            // The observer receives the hub address, the item, the requested state and the
            // recorded exception or null, and answers with an instruction.
            ConnectionObserver.Instruction instruction = connectionObserver.reportRegisterEvent(Util.fromHubAddress(context.getHubAddress()), item, state, replyEventStateException); 
            switch (instruction) {
            	case PASS:  return; 			// proceed with send result - no exception
            	case THROW: throw replyEventStateException;		// force the throw of the exception
            	// Any other instruction starts another attempt with the same state.
            	default: break;				// remain in retry loop
            }
        } while (true);
        // Reached only through the break when there is no observer; a mismatch or serializer
        // failure from the single attempt is thrown here.
        if (replyEventStateException != null)
            throw replyEventStateException; // just reply exception
        
    }

    private boolean isRunning() {
        return m_running;
    }

    private final class RefreshInstructionListener implements IDARefreshInstructionListener {
		
        /**
         * The old job under the variable's name is removed and stopped if running. A null
         * instruction ends there, EVENT creates a VariableEventJob, and any other instruction
         * creates a CyclicJob using that instruction's period. The variable must also implement
         * IRefreshConsumer. If stopping the old job throws, the new job is not created and the
         * failure is logged at WARNING level.
         */
        public void currentRefreshInstructionChanged(IDAVariable variable, DARefreshInstruction instruction) {
            String jobName = variable.getName();
			
            try { 
                RefreshJob existingJob = m_jobs.remove(jobName); 
                if (existingJob != null) {
                    if (existingJob.isRunning())
                        existingJob.stop();
                }
				
                if (instruction != null) {
                    RefreshJob job;
                    // Compared by identity with the EVENT constant.
                    if (instruction == DARefreshInstruction.EVENT) {
                        job = new VariableEventJob(variable, (IRefreshConsumer)variable, RefreshController.this);
                    } else {
                        job = new CyclicJob(m_context, variable, (IRefreshConsumer)variable, instruction, RefreshController.this.m_timer);
                    }

                    m_jobs.put(jobName, job);
					
                    // While the controller is stopped, the job is only stored, and start launches
                    // it later.
                    if (isRunning())
                        job.start();
                }
            }
            catch (DAException e) {
                LOG.log(Level.WARNING, e.toString());
            }
        }

        /**
         * Any non-null instruction creates an EventJob under the event's name, and null only
         * removes and stops the existing job. The event must implement IRefreshConsumer, and
         * failures are logged at SEVERE level.
         */
        public void currentRefreshInstructionChanged(IDAEvent event, DARefreshInstruction instruction) {
			
            try {
                RefreshJob existingJob = m_jobs.remove(event.getName());
                if (existingJob != null) {
                    if (existingJob.isRunning())
                        existingJob.stop();
                }
					
                if (instruction != null) {
                    RefreshJob job = new EventJob(
                        event,
                        (IRefreshConsumer) event,
                        RefreshController.this);
                    m_jobs.put(event.getName(), job);
                    if (isRunning())
                        job.start();
                }
			}
			catch (DAException e) {
				LOG.log(Level.SEVERE, e.toString());
			}
		}	
	}
}
