/*
 * Device context for COLA 2 connections that routes through a list of remote path entries and
 * reports that list's length as its depth. The list reference is stored as given, so changes made
 * through another reference to the same list show up in getRemotePath and getDepth.
 */
package de.galrivio.sopas.scl.internal;

import de.galrivio.sopas.scl.IConnection;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.serializer.nodes.INodeFactory;
import de.galrivio.sopas.serializer.nodes.ISerializer;
import de.galrivio.sopas.utils.RemotePath;

import java.util.List;

/**
 * Extending the {@link AbstractDeviceContext} with a remote path specialized
 * for the COLA 2 protocol
 *
 * @see ICola2DeviceContext
 */
public class Cola2DeviceContext extends AbstractDeviceContext implements ICola2DeviceContext {

    private List<RemotePath> m_remotePath;

    public Cola2DeviceContext(IDeviceDescription desc, IDeviceInfo info, ISerializer serializer, IConnection conn,
            INodeFactory nodeFactory, List<RemotePath> remotePath, boolean evaluateConditions, boolean fireValueChange) {
        super(desc, info, serializer, conn, nodeFactory, evaluateConditions, fireValueChange);
        m_remotePath = remotePath;
    }

    @Override
    public List<RemotePath> getRemotePath() {
        return m_remotePath;
    }

    @Override
    public int getDepth() {
        // An empty list gives depth 0; a null list passed to the constructor makes this throw
        // NullPointerException.
        return m_remotePath.size();
    }
}
