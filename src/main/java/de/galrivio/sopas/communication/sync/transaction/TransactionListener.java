package de.galrivio.sopas.communication.sync.transaction;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.utils.ByteBuffer;

/**
 * Every callback does nothing by default, so a subclass overrides only the ones it needs.
 */
public abstract class TransactionListener {

    /** report an error occured. */
    public void reportError(ErrorResult errorResult) {
    }

    /** an item event occured! */
    public void receivedEvent(ItemIdentifier itemIdentifier, ByteBuffer data) {
    }
    
    /** by default does nothing, may be overwritten. */
    public void progress(int prog) {
    }

}
