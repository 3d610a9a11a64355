package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.HubAddress;

/**
 * Channel error telegram.
 * 
 */
public final class ErrorTelegram extends CoLaTelegram {
    
    public final int m_errorNumber;
    
    /**
     * Create public new instance from error number; the first parameter is
     * ignored.
     */
    public ErrorTelegram(int dummy, int errorNumber) {
        this(null, errorNumber);
    }
    
    /**
     * Create public new instance from error number.
     * 
     * @param errorNumber error number
     */
    public ErrorTelegram(int errorNumber) {
        this(null, errorNumber);
    }
    
    /**
     * Create public new instance.
     * 
     * @param address
     * @param errorNumber
     */
    ErrorTelegram(HubAddress address, int errorNumber) {
        super(address, Command.FA);
        this.m_errorNumber = errorNumber;
    }
    
    ErrorTelegram(ErrorTelegram telegram, HubAddress address) {
        this(address, telegram.m_errorNumber);
    }
    
    @Override
    public String toString() {
        final StringBuffer buff = new StringBuffer();
        buff.append(super.toString());
        buff.append("errorNumber=").append(this.m_errorNumber);
        return buff.toString();
    }
    
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ErrorTelegram)) {
            return false;
        }
        ErrorTelegram other = (ErrorTelegram)obj;
        return super.equals(obj) && this.m_errorNumber == other.m_errorNumber;
    }
    
    @Override
    public int hashCode() {
        return super.hashCode() + this.m_errorNumber * 29;
    }
}
