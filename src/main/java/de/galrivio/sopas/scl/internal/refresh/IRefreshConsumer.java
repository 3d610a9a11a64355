/*
 * Receiving side of a refresh: it names its owning device, payload type, event identifier and
 * default value so incoming data can be decoded, and it accepts the resulting node.
 */
package de.galrivio.sopas.scl.internal.refresh;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.typesystem.definition.ITypeElement;

public interface IRefreshConsumer {
    /**
     * Returns the owner of this consumer
     */
    public IDADevice getDevice(); 

    /**
     * A null type makes EventWorker deliver a void node instead of decoding the payload.
     */
    public ITypeElement getTypeElement();

    public ItemIdentifier getEventIdentifier();

    public String getDefaultValue();

    /**
     * Receives asynchronous value changes.
     */
    void consumeRefreshValue(IDANode node);

}
