package de.galrivio.sopas.device.api;

/** Enum key for configuring the device. */
public enum DADeviceMode {
    
    /** Device is configured by sending configuration commands to it. */
    CONFIG("BEGINWRITE"), 

    /** Device leaves the configuration mode. */
    OPERATE("ENDWRITE");

    /** 
     * The SOPAS choice name to be transmitted. 
     */
    private final String m_choiceName;

    /**
     * @param choiceName SOPAS choice name
     */
    private DADeviceMode(final String choiceName) {
        // The device receives the choice name, not the constant name, so renaming a constant
        // leaves the transmitted value unchanged.
        m_choiceName = choiceName;
    }
    
    /** 
     * Returns the choice name.
     * 
     * @return choice name
     */
    public String getChoiceName() {
        return m_choiceName;
    }
}
