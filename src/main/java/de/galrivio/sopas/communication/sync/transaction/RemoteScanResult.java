package de.galrivio.sopas.communication.sync.transaction;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.communication.sync.napi4.Napi4Message;
import de.galrivio.sopas.utils.ByteBuffer;

/**
 * Class encapsulating a RemoteScan result.
 */
public class RemoteScanResult extends RegularResult {
        
    /**
     * Constructor.
     * @param expectedType The expected message type.
     * @param actualType The actual message type.
     * @param identifier The {@link ItemIdentifier} of the received message.
     * @param data The received {@link ByteBuffer}.
     */
    public RemoteScanResult(final Napi4Message.MessageType expectedType, final Napi4Message.MessageType actualType, final ItemIdentifier identifier, final ByteBuffer data) {
        // Adds no state of its own. All four values go unchanged to RegularResult.
        super(expectedType, actualType, identifier, data);
    }
}
