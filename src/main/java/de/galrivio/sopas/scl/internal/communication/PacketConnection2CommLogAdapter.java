/*
 * Forwards raw received data and outgoing packets to a communication log listener, tagged with the
 * connection string and the direction; while no listener is set, both callbacks do nothing.
 */
package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.communication.cola.PacketConnectionListener;
import de.galrivio.sopas.scl.CommDirection;
import de.galrivio.sopas.scl.ICommLogListener;
import de.galrivio.sopas.utils.ByteBuffer;

public class PacketConnection2CommLogAdapter extends PacketConnectionListener {

    private String m_connectionString;
    private volatile ICommLogListener m_commLog;

    public PacketConnection2CommLogAdapter(String connectionString, ICommLogListener commLog) {
        m_connectionString = connectionString;
        m_commLog = commLog;
    }

    @Override
    public void receivingRawData(ByteBuffer data) {
        // The volatile field is read once into a local, so a concurrent setCommLogListener(null)
        // cannot slip in between the null check and the call.
        ICommLogListener commLog = m_commLog;
        if (commLog != null)
        {
            commLog.logCommData(m_connectionString, CommDirection.RECEIVE, data);
        }
    }
    @Override
    public void sendingPacket(ByteBuffer data) {
        ICommLogListener commLog = m_commLog;
        if (commLog != null)
        {
            commLog.logCommData(m_connectionString, CommDirection.SEND, data);
        }
    }

    public synchronized void setCommLogListener(ICommLogListener commLog)
    {
        m_commLog = commLog;
    }
}
