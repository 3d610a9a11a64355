package de.galrivio.sopas.scl.iolink;

/**
 * Values which can be used for transparent mode communication. The enumeration holds the values
 * which can be sent by transparent mode onto a pin of an IO-Link port.
 * 
 * <br><br>
 */
public enum TransparentModeDatabits {
    
    /**
     * Values equal bit 0 of the transmission flags, the same as TRANSFLAGS_7BIT and
     * TRANSFLAGS_8BIT.
     */
    _7(0),
    _8(1);
    
    private int m_transValue;
    
    private TransparentModeDatabits(int p_transValue){
        m_transValue = p_transValue;
    }
    
    public int getTransparentModeValue(){
        return m_transValue;
    }

}
