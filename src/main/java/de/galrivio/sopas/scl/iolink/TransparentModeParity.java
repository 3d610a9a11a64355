package de.galrivio.sopas.scl.iolink;

/**
 * Values which can be used for transparent mode communication. The enumeration holds the parity values
 * used in the transparent mode transmission flags.
 * 
 * <br><br>
 */
public enum TransparentModeParity {
    
    /**
     * Values sit in bits 1 and 2 of the transmission flags, matching the TRANSFLAGS parity
     * constants.
     */
    ODD(2),
    EVEN(6),
    NONE(0);
    
    private int m_transValue;
    
    private TransparentModeParity(int p_transValue){
        m_transValue = p_transValue;
    }
    
    public int getTransparentModeValue(){
        return m_transValue;
    }

}
