package de.galrivio.iolink.tmg.v2;

/**
 * Status of a device connected to an IO-Link master.
 * 
 */
public class SensorStatusEx
{
    /**
     * Bit masks into the raw status. Bits 0x10 to 0x40 are not read. Example: 0x89 means
     * connected, process data valid and state known, but not preoperate and no events.
     */
    private static final int BIT_CONNECTED        = 0x01;   // Sensor is connected
    private static final int BIT_PREOPERATE       = 0x02;   // Sensor is in preoperate.
    private static final int BIT_EVENTAVAILABLE   = 0x04;   // Sensor has new event.
    private static final int BIT_PDVALID          = 0x08;   // Sensors process data are valid.
    private static final int BIT_SENSORSTATEKNOWN = 0x80;   // Sensor is in known state.

    /**
     * Status bits returned from IO-Master.
     */
    private int m_sensorStatus;

    /**
     * Construct an instance with the state from JNI call.
     * 
     * @param sensorStatus
     *            status as queried via JNI call
     */
    public SensorStatusEx(int sensorStatus)
    {
        // Stored unmasked, so bits without an accessor are kept but never interpreted.
        m_sensorStatus = sensorStatus;
    }

    public boolean isConnected()
    {
        return (m_sensorStatus & BIT_CONNECTED) != 0;
    }

    public boolean isPreOperate()
    {
        return (m_sensorStatus & BIT_PREOPERATE) != 0;
    }

    public boolean hasEvents()
    {
        return (m_sensorStatus & BIT_EVENTAVAILABLE) != 0;
    }

    public boolean isProcessDataValid()
    {
        return (m_sensorStatus & BIT_PDVALID) != 0;
    }

    public boolean isSensorStateKnown()
    {
        return (m_sensorStatus & BIT_SENSORSTATEKNOWN) != 0;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder("[");
        sb.append(getClass().getSimpleName()).append(" Connected="); //$NON-NLS-1$ //$NON-NLS-2$
        sb.append(isConnected());
        sb.append(", HasEvents="); //$NON-NLS-1$
        sb.append(hasEvents());
        sb.append(", ProcessDataValid="); //$NON-NLS-1$
        sb.append(isProcessDataValid());
        sb.append(", SensorStateKnown="); //$NON-NLS-1$
        sb.append(isSensorStateKnown());
        sb.append("]"); //$NON-NLS-1$        

        return sb.toString();
    }
}
