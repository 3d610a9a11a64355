/*
 * Device context for COLA connections that carries a hub address, returns it from getHubAddress in
 * place of the base class's null, and derives the depth from it.
 */
package de.galrivio.sopas.scl.internal;

import de.galrivio.sopas.scl.IConnection;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.serializer.nodes.INodeFactory;
import de.galrivio.sopas.serializer.nodes.ISerializer;
import de.galrivio.sopas.utils.HubAddress;

/**
 * Extending the {@link AbstractDeviceContext} with a hub address specialized
 * for the COLA protocol
 *
 * @see IColaDeviceContext
 */
public class ColaDeviceContext extends AbstractDeviceContext implements IColaDeviceContext {

    private final HubAddress m_hubAddress;

    public ColaDeviceContext(IDeviceDescription desc, IDeviceInfo info, ISerializer serializer, IConnection conn,
            INodeFactory nodeFactory, HubAddress hubAddress, boolean evaluateConditions, boolean fireValueChange) {
        super(desc, info, serializer, conn, nodeFactory, evaluateConditions, fireValueChange);
        m_hubAddress = hubAddress;
    }

    @Override
    public HubAddress getHubAddress() {
        return m_hubAddress;
    }

    @Override
    public int getDepth() {
        // The depth is the number of sub-addresses, so an address with three sub-addresses gives
        // 3. A null hub address passed to the constructor throws NullPointerException here.
        return m_hubAddress.getSubAddresses().length;
    }

}
