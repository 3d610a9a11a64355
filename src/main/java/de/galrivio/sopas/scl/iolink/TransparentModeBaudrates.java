package de.galrivio.sopas.scl.iolink;

/**
 * Baud rates which can be used to communicate in transparent mode.
 * 
 * <br><br>
 */
public enum TransparentModeBaudrates {

    /**
     * Each constant holds the plain bits-per-second value, passed unchanged to the native call and
     * to the serial port setup.
     */
    _1200BAUD(1200),
    _2400BAUD(2400),
    _4800BAUD(4800),
    _9600BAUD(9600),
    _19200BAUD(19200),
    _38400BAUD(38400),
    _57600BAUD(57600),
    _115200BAUD(115200),
    _230400BAUD(230400);

    private int m_baudrate;

    /**
     * constructor
     */
    private TransparentModeBaudrates(int p_transBaudrate){
        m_baudrate = p_transBaudrate;
    }

    /**
     * Get the baudrate in natural parsable value, for example for calculation
     *
     * @return the natural baud rate
     */
    public int getBaudrate(){
        return m_baudrate;
    }

}
