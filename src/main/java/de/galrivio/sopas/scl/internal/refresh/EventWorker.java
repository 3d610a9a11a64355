/*
 * Runs a background daemon thread that receives device events and routes them to registered
 * consumers. Each loop pass takes a receive-events transaction from the context's pool, attaches a
 * listener whose receivedEvent calls fireEvent, executes it, and detaches the listener. fireEvent
 * asks the controller for the consumer matching the incoming identifier and decodes the payload
 * against that consumer's type and default value. It then hands an unmodifiable node to the
 * consumer. The loop ends once interrupt has set the flag and the current transaction returns.
 */
package de.galrivio.sopas.scl.internal.refresh;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.communication.sync.transaction.ErrorResult;
import de.galrivio.sopas.communication.sync.transaction.ITransaction;
import de.galrivio.sopas.communication.sync.transaction.TransactionListener;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.scl.internal.IDeviceContext;
import de.galrivio.sopas.serializer.nodes.INodeFactory;
import de.galrivio.sopas.serializer.nodes.SerializerException;
import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.utils.ByteBuffer;

import java.util.logging.Level;
import java.util.logging.Logger;

final class EventWorker extends Thread {
    private static final Logger LOG = Logger.getLogger(EventWorker.class.getName()); 

    private final IDeviceContext m_context;
    private final IRefreshController m_controller;
    private volatile boolean m_interrupted;


    EventWorker(IDeviceContext context, IRefreshController controller) {
        super("SCL Event worker");
        // As a daemon the worker does not keep the JVM alive; RefreshController stops it
        // explicitly through interrupt and join.
        setDaemon(true);
        m_context = context;
        m_controller = controller;
        m_interrupted = false;
    }

    /**
     * The stop flag is checked only after execute returns, so shutdown waits for the running
     * transaction to finish; an unchecked exception from execute is not caught and ends the
     * thread.
     */
    public void run() {
        while (true) {
            ITransaction trans =
                m_context.getTransactionPool().getReceiveEventsTransaction();

            TransactionListener listener = new TransactionListener() {
                    public void reportError(ErrorResult errorResult) {
                        // no implementation
                    }

                    public void progress(int value) {
                        // no implementation
                    }

                    public void receivedEvent(ItemIdentifier eventIdentifier,
                                              ByteBuffer data) {
                        fireEvent(eventIdentifier, data);
                    }
                };
                
            trans.addTransactionListener(listener);
            try {
                trans.execute();
            }
            finally {
                // The listener is removed in finally so a failed transaction does not keep calling
                // back into this worker.
                trans.removeTransactionListener(listener);
            }

            if (m_interrupted) {
                break;
            }
        }
    }

    public void interrupt() {
        // The flag is set before Thread.interrupt so that when the blocked transaction is woken,
        // the loop sees the flag and exits.
        m_interrupted = true;
        super.interrupt();
    }

    void fireEvent(ItemIdentifier eventIdentifier, ByteBuffer data) {
        // A null result means no registered identifier matches, and the event is dropped without
        // notice.
        IRefreshConsumer consumer = m_controller.lookup(eventIdentifier);

        if (consumer != null) {
            try {
                // determining type
                ITypeElement type = consumer.getTypeElement();

                // creating the node from received data and default value
                INodeFactory nodeFactory = m_context.getNodeFactory();
                // A null type yields a void node for events without payload; otherwise the data is
                // first appended to a fresh ByteBuffer, so decoding works on its own buffer rather
                // than the one the transaction passed in.
                IDANode node = (type != null)
                    ? nodeFactory.unmodifiableNode(nodeFactory.
                                             createNode(type,
                                                        (new ByteBuffer()).append(data),
                                                        m_context.getSerializer(),
                                                        consumer.getDefaultValue()))
                    : nodeFactory.createVoidNode();

                // dispatching node
                consumer.consumeRefreshValue(node);
            }
            catch (SerializerException e) {
                // Decode and dispatch failures are logged at FINE level only, and the worker keeps
                // receiving.
                LOG.log(Level.FINE, "Processing received event failed: " + e);
            }
            catch (DAException e) {
                LOG.log(Level.FINE, "Processing received event failed: " + e);
            }
        }

    }

}
