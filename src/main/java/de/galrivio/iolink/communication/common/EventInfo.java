package de.galrivio.iolink.communication.common;

/**
 * EventInfo transports the information of a contained EventCode.
 */
public class EventInfo {
    private EventMode m_mode;
    private EventType m_type;
    private EventInstance m_instance;
    private int m_eventCode;

    /**
     *
     * @param nativeEventInfo value with following format: <br>
     *            bits 7-6 - mode of event <br>
     *            bits 5-4 - event type <br>
     *            bits 2-0 - event instance <br>
     * @param eventCode
     *            the event code
     */
    public EventInfo(int nativeEventInfo, int eventCode) {
        // Bit 3 is never read. For example, 0xE5 (1110 0101) gives mode 3 (EVENT_APPEARS), type 2
        // (WARNING) and instance 5.
        m_mode = EventMode.fromNative(nativeEventInfo >> 6 & 0x03);
        m_type = EventType.fromNative(nativeEventInfo >> 4 & 0x03);
        m_instance = EventInstance.fromNative(nativeEventInfo & 0x07);
        m_eventCode = eventCode;
    }

    /**
     * Takes the parts already decoded. The byte event code is widened to int, so a code above 127
     * is stored as a negative number.
     */
    public EventInfo(EventMode mode, EventType type, EventInstance instance, byte eventCode) {
        m_mode = mode;
        m_type = type;
        m_instance = instance;
        m_eventCode = eventCode;
    }

    /**
     *
     * @return mode of event
     */
    public EventMode getMode() {
        return m_mode;
    }

    /**
     *
     * @return event type
     */
    public EventType getType() {
        return m_type;
    }

    /**
     *
     * @return instance of the event
     */
    public EventInstance getInstance() {
        return m_instance;
    }

    /**
     * @return the event code
     */
    public int getEventCode() {
        return m_eventCode;
    }

    /**
     * Prints the enum names and the event code in decimal.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append(getClass().getSimpleName());
        builder.append(" Mode=");
        builder.append(m_mode);
        builder.append(", Type=");
        builder.append(m_type);
        builder.append(", Instance=");
        builder.append(m_instance);
        builder.append(", EventCode=");
        builder.append(m_eventCode);
        builder.append("]");
        return builder.toString();
    }
}
