/*
 * Decouples the caller from an INapi4Client: each callback is wrapped in a Runnable and submitted
 * to an executor, which later invokes the same method on the wrapped client with the same
 * arguments. With a single-thread executor, as both the default constructor and IOLinkNapiServer
 * supply, calls reach the wrapped client one at a time and in submission order. The caller never
 * blocks on the client's work.
 */
package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.communication.sync.napi4.INapi4Client;
import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.utils.ByteBuffer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * INapi4Client implementation, which forwards all function calls to a second INapi4Client instance
 * executing in an ExecutorService, this client belongs to.
 */
public class Napi4ClientDispatcher implements INapi4Client {

    /**
     * Receives every forwarded call, but only on the executor's thread.
     */
    private final INapi4Client m_client;
    /**
     * Not shut down by this class; whoever created it owns its lifetime, as
     * IOLinkNapiServer.terminate does for the executor it passes in.
     */
    private final ExecutorService m_executor;

    public Napi4ClientDispatcher(INapi4Client client, ExecutorService executor) {
        m_client = client;
        m_executor = executor;
    }

    /**
     * Builds its own single-thread executor whose thread is a daemon, so it does not keep the JVM
     * running; nothing in this class ever stops it.
     */
    public Napi4ClientDispatcher(INapi4Client client) {
        this(client, Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = Executors.defaultThreadFactory().newThread(r);
                thread.setDaemon(true);
                return thread;
            }
        }));
    }

    @Override
    public void readVariableResponse(final ItemIdentifier variableIdentifier, final ByteBuffer value) {
        // Arguments are captured by reference: value is the same ByteBuffer object the caller
        // passed, so changes made to it before the task runs would be delivered. Because submit's
        // Future is discarded, an exception thrown by the wrapped client stays inside that Future
        // and is not reported here.
        m_executor.submit(new Runnable() {
            @Override
            public void run() {
                m_client.readVariableResponse(variableIdentifier, value);
            }
        });
    }

    @Override
    public void writeVariableResponse(final ItemIdentifier variableIdentifier) {
        m_executor.submit(new Runnable() {
            @Override
            public void run() {
                m_client.writeVariableResponse(variableIdentifier);
            }
        });
    }

    @Override
    public void methodInvocationResponse(final ItemIdentifier methodIdentifier) {
        m_executor.submit(new Runnable() {
            @Override
            public void run() {
                m_client.methodInvocationResponse(methodIdentifier);
            }
        });
    }

    /**
     * IOLinkNapiServer submits this right after methodInvocationResponse, so on a single thread
     * the result lands after the invocation acknowledgement.
     */
    @Override
    public void methodResultRequest(final ItemIdentifier methodIdentifier, final ByteBuffer value) {
        m_executor.submit(new Runnable() {
            @Override
            public void run() {
                m_client.methodResultRequest(methodIdentifier, value);
            }
        });
    }

    @Override
    public void terminateMethodResponse(final ItemIdentifier methodIdentifier) {
        m_executor.submit(new Runnable() {
            @Override
            public void run() {
                m_client.terminateMethodResponse(methodIdentifier);
            }
        });
    }

    @Override
    public void setEventStateResponse(final ItemIdentifier eventIdentifier, final ByteBuffer stateResponse) {
        m_executor.submit(new Runnable() {
            @Override
            public void run() {
                m_client.setEventStateResponse(eventIdentifier, stateResponse);
            }
        });
    }

    /**
     * Called from IOLinkNapiServer's connection listener for process data and device events, so
     * the listener's thread hands the work off and returns immediately.
     */
    @Override
    public void setEventRequest(final ItemIdentifier eventIdentifier, final ByteBuffer eventData) {
        m_executor.submit(new Runnable() {
            @Override
            public void run() {
                m_client.setEventRequest(eventIdentifier, eventData);
            }
        });
    }

    @Override
    public void pollAsyncNegativeResponse() {
        m_executor.submit(new Runnable() {
            @Override
            public void run() {
                m_client.pollAsyncNegativeResponse();
            }
        });
    }

    /**
     * Error codes are queued like any other reply, so on a single thread an error cannot overtake
     * a reply submitted earlier.
     */
    @Override
    public void errorResponse(final int error) {
        m_executor.submit(new Runnable() {
            @Override
            public void run() {
                m_client.errorResponse(error);
            }
        });
    }

    /**
     * Also queued, so a lost-connection report is delivered only after replies already submitted.
     */
    @Override
    public void reportCommunicationError(final String message, final Throwable throwable) {
        m_executor.submit(new Runnable() {
            @Override
            public void run() {
                m_client.reportCommunicationError(message, throwable);
            }
        });
    }

    /**
     * The remote scan, find-me, network-address, join and device-info callbacks below forward
     * exactly like the ones above, with no extra handling.
     */
    @Override
    public void remoteScanResponse(final ByteBuffer devicesInNetwork) {
        m_executor.submit(new Runnable() {
            @Override
            public void run() {
                m_client.remoteScanResponse(devicesInNetwork);
            }
        });
    }

    @Override
    public void remoteScanAck() {
        m_executor.submit(new Runnable() {
            @Override
            public void run() {
                m_client.remoteScanAck();
            }
        });
    }

    @Override
    public void remoteFindMeAck() {
        m_executor.submit(new Runnable() {
            @Override
            public void run() {
                m_client.remoteFindMeAck();
            }
        });
    }

    @Override
    public void remoteFindMeResponse(final ByteBuffer response) {
        m_executor.submit(new Runnable() {
            @Override
            public void run() {
                m_client.remoteFindMeResponse(response);
            }
        });
    }

    @Override
    public void remoteSetNetworkAddressAck() {
        m_executor.submit(new Runnable() {
            @Override
            public void run() {
                m_client.remoteSetNetworkAddressAck();
            }
        });
    }

    @Override
    public void remoteSetNetworkAddressResponse(final ByteBuffer result) {
        m_executor.submit(new Runnable() {
            @Override
            public void run() {
                m_client.remoteSetNetworkAddressResponse(result);
            }
        });
    }

    @Override
    public void joinNetworkResponse(final ByteBuffer response) {
        m_executor.submit(new Runnable() {
            @Override
            public void run() {
                m_client.joinNetworkResponse(response);
            }
        });
    }

    @Override
    public void deviceInfoResponse(final ByteBuffer deviceInfo) {
        m_executor.submit(new Runnable() {
            @Override
            public void run() {
                m_client.deviceInfoResponse(deviceInfo);
            }
        });
    }

}
