package de.galrivio.hiperface.usbbox.common;

/**
 * Enumeration of USB baudrates.
 *
 */
public enum UsbBaudRate {
    /** No Baudrate available */
    NONE(-1),
    /** 9600 Baud*/
    _9600(9600),
    /** 115200 Baud */
    _115200(115200);
    
    private final int m_baudRate;
    
    private UsbBaudRate(int baudRate) {
        m_baudRate = baudRate;
    }
    
    /**
     * The configured baudrate.
     * 
     * @return the baudrate
     */
    public int getBaudRate() {
        // Returns -1 for NONE, which is not a usable rate. Check for NONE before passing the value
        // on as a real baud rate.
        return m_baudRate;
    }
    
    /**
     * Converts an baudrate as integer to UsbBaudRate enum
     * 
     * @param baudRate baudrate as integer
     * @return the UsbBaudRate
     */
    public static UsbBaudRate fromBaudRate(int baudRate) {
        // Only the exact values 9600 and 115200 map to a rate. Everything else, including -1,
        // falls back to NONE instead of throwing.
        switch (baudRate) {
            case 9600:
                return _9600;
            case 115200:
                return _115200;
            default:
                return NONE;
        }
    }
}
